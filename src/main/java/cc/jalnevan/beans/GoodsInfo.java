/*
 * Holds a goods record with every value kept as a string.
 */
package cc.jalnevan.beans;

import com.google.gson.annotations.SerializedName;

public class GoodsInfo {

	public String id;
	public String shopSN;
	public String goodsSN;
	public String goodsName;
	public String goodsImgurl;
	public String huiSN;
	@SerializedName("actSN")
	public String actSN;
	public String imgurl;
	public String gmAddress;
	public String gmNumber;
	public String salesVolume;
	public String goodsId;
	public String price;
	public String scNumber;
	public String remark;
	public String height;
	public String width;
	@SerializedName("comment")
	public String comment;
	public String time;
	public String goodsInfo;

}
