/*
 * Offer record; jisuan sets each offer's saving against one reference price.
 */
package cc.jalnevan.beans2;

import java.util.List;

public class Goods2 {
	public String imgsrc;//图片地址
	public double price;// 价格
	public double postage;// 邮费
	public String buy_add;// 购买地址
	public double save;//节约了多少钱
	public String sales;//成交量
	
	public static List<Goods2> jisuan(List<Goods2> list,double price){
		for(Goods2 g : list){
			// Changes the list in place and can go negative: reference 100 and offer 120 give -20.
			g.save = price - g.price;
		}
		return list;
	}
}
