package com.zenvaria.bean;

import java.util.List;

/**
 * 列表结果
 */

public class Results<T> {
    public int code;// 结果编码
    public List<T> data; // 结果
    public String msg; // 结果附加描述
    /**
     * Taken as sent by the server, not computed from data.size().
     */
    public int nums;//返回数据的条数
}
