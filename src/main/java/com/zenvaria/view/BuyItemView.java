/*
 * Fills a goods row with postage, price, saving, monthly sales and image from a Goods2 bean. The
 * constructor inflates the layout and caches its views, and update can be called again on the same
 * view.
 */
package com.zenvaria.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.app.MyVolley;
import cc.jalnevan.beans2.Goods2;

import com.android.volley.toolbox.NetworkImageView;
import com.zenvaria.main.R;

import java.text.DecimalFormat;

public class BuyItemView extends LinearLayout {
	private TextView priceTextView;
	private TextView baoyouTextView;
	private TextView saveTextView;
	private TextView xiaoliangTextView;
	private NetworkImageView img;
	public BuyItemView(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.buy_item, this);
		priceTextView = (TextView)findViewById(R.id.price);
		baoyouTextView = (TextView)findViewById(R.id.baoyou);
		saveTextView = (TextView)findViewById(R.id.save);
		xiaoliangTextView = (TextView)findViewById(R.id.xiaoliang);
		img = (NetworkImageView)findViewById(R.id.img);
	}
	
	
	
	
	public void update(Goods2 good){
		// Zero or negative postage counts as free shipping. Each branch sets text, background and
		// size, so a repeated update never keeps the other branch's styling.
		if(good.postage > 0){
			baoyouTextView.setText("邮费："+good.postage+"元");
			baoyouTextView.setBackgroundColor(0xffffffff);
			baoyouTextView.setTextSize(12);
		}
		else{
			baoyouTextView.setText("包邮");
			baoyouTextView.setBackgroundResource(R.drawable.detail_price_baoyou);
			baoyouTextView.setTextSize(14.0f);
		}
		priceTextView.setText("￥ "+good.price);
		
		// A negative save is shown as a higher price using its absolute value: -3.5 gives 贵3.50,
		// and zero shows 省0.00.
		if(good.save >= 0){
			saveTextView.setText("省"+new DecimalFormat("0.00").format(good.save));
			saveTextView.setBackgroundResource(R.drawable.detail_price_lower);
		}
		else{
			saveTextView.setText("贵"+new DecimalFormat("0.00").format(-good.save));
			saveTextView.setBackgroundResource(R.drawable.detail_price_high);
		}
		xiaoliangTextView.setText("月销量："+good.sales+"件");

		// NetworkImageView fetches good.imgsrc through the ImageLoader supplied by MyVolley.
		img.setImageUrl(good.imgsrc, MyVolley.getImageLoader());
	}
	
	private Object DecimalFormat() {
		return null;
	}
	
}
