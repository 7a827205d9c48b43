/*
 * Pairs a keyword with the Date at which it was constructed.
 */
package com.zenvaria.bean;

import java.util.Date;

/**
 * 类描述: 关键词
 */
public class Keyword {
    public Keyword(String k) {
        keyword = k;
        date = new Date();
    }
    public String keyword;
    public Date date;

}
