package com.zenvaria.bean;

/**
 * 比价: the price history of a goods item.
 */
public class ComparePrice {

    /**
     * One price sample.
     */
    public static class ComparePriceBean {
        public String price;
        public long time;// 秒
    }
}
