package cc.jalnevan.beans2;

import com.google.gson.annotations.SerializedName;

/**
 * 版本
 */
public class Version2 {

	public String url;//下载的地址
	
	@SerializedName("description")
	public String introduction;//介绍

	public String verName;//版本名字
	
	public int verCode;//版本Code

	public String time;//发布的时间
}
