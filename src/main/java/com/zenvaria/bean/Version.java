/*
 * Describes an app update entry mapped from JSON by Gson; url is filled from the file_url key.
 */
package com.zenvaria.bean;

import com.google.gson.annotations.SerializedName;

public class Version {
    @SerializedName("vercode")
    public String vercode;// 版本号

    public String version;	// 版本名称

    @SerializedName("description")
    public String description;	// 更新日志

    @SerializedName("file_url")
    public String url;		// apk下载地址

    public String time;		// 更新时间

    @SerializedName("update_type")
    public int update_type; // 是否强制更新

    /**
     * The labels differ from the field names, for example verName for version and upload_type for
     * update_type.
     */
    @Override
    public String toString() {
        return "Version{" +
                "verCode='" + vercode  + '\'' +
                ", verName='" + version + '\'' +
                ", introduction='" + description + '\'' +
                ", url='" + url + '\'' +
                ", time='" + time + '\'' +
                ", upload_type='" + update_type + '\'' +
                '}';
    }
}
