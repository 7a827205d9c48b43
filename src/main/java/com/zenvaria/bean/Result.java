package com.zenvaria.bean;

/**
 * 类描述: 所有的结果基类
 */
public class Result<T> {
    /**
     * Wrapper for a reply carrying a single object of type T.
     */
    public int code;// 结果编码
    public String msg;// 结果附加描述
    public T data;// 数据对象
}
