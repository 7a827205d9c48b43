package com.zenvaria.bean;

/**
 * 类描述: 手机款式
 */
public class Phone {
    /**
     * Plain holder with no equals, so two instances compare by identity.
     */
    public String brand;// 品牌
    public String logo;// 品牌Logo
    public String model;// 型号
}
