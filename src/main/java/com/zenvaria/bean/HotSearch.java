/*
 * Holds a single hot-search keyword in the public Keyword field.
 */
package com.zenvaria.bean;

/**
 * 热搜词
 */
public class HotSearch {

    public String Keyword;

}
