/*
 * Holds a user's auth value and basic profile fields as public data.
 */
package com.zenvaria.bean;

/**
 * 用户
 */

public class User {
    public String auth;//auth值
    public int sex;
    public String mobile;
    public String avatar;
    public String nickname;
}
