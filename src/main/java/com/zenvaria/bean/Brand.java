package com.zenvaria.bean;

/**
 * 手机品牌背景图 (BRAND_BG).
 */
public class Brand {
    public String image;// 图片url
}
