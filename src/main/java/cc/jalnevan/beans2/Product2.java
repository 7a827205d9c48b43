package cc.jalnevan.beans2;

import cc.jalnevan.beans.DescItem;

import java.io.Serializable;
import java.util.List;

public class Product2 implements Serializable{
	public String thumbnails;//缩略图
	public String name;//商品名字
	public double sratio;//节省比例
	public String main_img;//主图
	public String p_model;//型号
	public int sid;
	public List<String> imgsrc;//图片
	public String durl;//详细的URL
	public String category;//分类
	public String buyurl;//购买URL
	public String price;//价格
	public int pid;//产品编号
	public List<Parm> parameter;//多个参数，用于展现
	public List<DescItem> description;//图片文字描述
	public int eway;//寄送价格
	public int flag_field;//默认促销方式
	
	public static class Parm {
		public String name;//参数名字，如说明
		public String value;//参数内容
	}
}
