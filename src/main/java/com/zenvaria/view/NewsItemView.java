/*
 * Builds one list row in one of two layouts, chosen by the constructor's mFrom argument, and sizes
 * its image in proportion to the screen against a 360 by 592 reference. update fills the row from
 * a News item: title, source, a date and an optional column or guide badge, and its image.
 * updateGoods fills it from a Product: name, price, an optional price-drop section and image.
 * Fields left unset by the current data keep their previous text or image.
 */
package com.zenvaria.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.zenvaria.app.MyVolley;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Product;
import com.zenvaria.main.R;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.LoadImage;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsItemView extends LinearLayout {
	private Context context;
	private TextView titleTextView;
	private TextView descriptionTextView;
	private ImageView img;
	private TextView hitsTextView;
	TextView want_price;
	TextView want_price_h;
	private RequestQueue queue;

	public NewsItemView(Context context,String mFrom){
		super(context);
		this.context = context;
		queue= MyVolley.getRequestQueue(context);
		// Only the exact string "goods" picks the goods layout; any other value, null included,
		// picks the news layout.
		if("goods".equals(mFrom)){
			LayoutInflater.from(context).inflate(R.layout.goods_item, this);
			img = (ImageView) this.findViewById(R.id.img);
			// Scales a 360 x 592 design to the screen: 1080 * 106 / 360 = 318, 1000 * 106 / 360 = 294.
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(DimenTool.getWidthPx(getContext())*106/360, DimenTool.getHeightPx(getContext())*106/592);
			img.setLayoutParams(lp);
			img.setPadding(0, 0, 0, DimenTool.dip2px(getContext(), 3));
		}else{
			LayoutInflater.from(context).inflate(R.layout.news_item, this);
			img = (ImageView) this.findViewById(R.id.img);
			// On a 1080 by 1920 screen this is 1080*96/360 = 288 wide and 1920*68/592 = 220 high,
			// with integer division dropping the .5.
			RelativeLayout.LayoutParams  lp=new RelativeLayout.LayoutParams(DimenTool.getWidthPx(getContext())*96/360, DimenTool.getHeightPx(getContext())*68/592);
			lp.setMargins(DimenTool.dip2px(getContext(), 12), DimenTool.dip2px(getContext(), 15), 0, DimenTool.dip2px(getContext(), 15));
			img.setLayoutParams(lp);
		}
		titleTextView = (TextView) this.findViewById(R.id.title);
		descriptionTextView = (TextView) this.findViewById(R.id.description);
		hitsTextView = (TextView) this.findViewById(R.id.hits);

		want_price = (TextView) this.findViewById(R.id.want_price);
		want_price_h = (TextView) this.findViewById(R.id.want_price_h);
	}

	public void update(News news) {
		titleTextView.setText(news.article_title);
		// A null or empty origin falls back to the fixed default source label.
		if(news.article_origin!=null&&!"".equals(news.article_origin)){
			descriptionTextView.setText("来源："+news.article_origin);
		}else{
			descriptionTextView.setText("来源：示例网");
		}
		// collect_time wins over article_publish_time; both hold seconds, multiplied by 1000 to
		// the milliseconds Date needs, and a non-numeric value throws NumberFormatException. With
		// neither present, the date text is left unchanged.
		if(news.collect_time!=null&&!"".equals(news.collect_time)){
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			hitsTextView.setText("" + dateFormat.format(new Date(Long.parseLong(news.collect_time) * 1000L)));
		}else if(news.article_publish_time!=null&&!"".equals(news.article_publish_time)){
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			hitsTextView.setText("" + dateFormat.format(new Date(Long.parseLong(news.article_publish_time) * 1000L)));
		}

		// Classes 3 and 4 prefix the date with "logo " and pass AppUtils.verSpan a badge drawable,
		// a 29 by 14 dp size and 0 and 4, the index range of the word logo in that text.
		if(news.article_class==3){										//专栏
			hitsTextView.setText(AppUtils.verSpan(context, "logo " + hitsTextView.getText(), R.drawable.special,DimenTool.dip2px(context, 29),DimenTool.dip2px(context, 14),0,4));
		}else if(news.article_class==4){    //导购
			hitsTextView.setText(AppUtils.verSpan(context, "logo " + hitsTextView.getText(), R.drawable.guide,DimenTool.dip2px(context, 29),DimenTool.dip2px(context, 14),0,4));
		}
		// Without a URL the image view keeps whatever it showed before.
		if(news.article_imgsrc!=null&&!news.article_imgsrc.equals("")){
			// news_item's img is a NetworkImageView, which keeps only the picture of its own URL.
			((NetworkImageView) img).setImageUrl(news.article_imgsrc, MyVolley.getImageLoader());
		}
	}

	public void updateGoods(Product product) {
		// A NullPointerException while setting the name or price is printed and skipped, so the
		// price-drop section below is still updated.
		try{
			titleTextView.setText(product.goods_name);
			String price = AppUtils.scalePoint(product.goods_price);
			descriptionTextView.setText("￥"+price+"");
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		// Only ismsg 1 shows the price-drop text, wanted price and its label; any other value
		// hides all three with GONE, which also frees their space.
		if(product.ismsg==1){
			hitsTextView.setVisibility(View.VISIBLE);
			want_price.setVisibility(View.VISIBLE);
			want_price_h.setVisibility(View.VISIBLE);

			// A positive value is a drop, e.g. 99.0 - 89.5 = 9.5. It is the exact difference, shown
			// as the prices are, and it throws if either string is not numeric.
			String cha=AppUtils.scalePoint(new BigDecimal(product.collect_price).subtract(new BigDecimal(product.goods_price)).toPlainString());

			hitsTextView.setText("(比加入时降￥"+cha+")");

			// The wanted price is formatted by the same scalePoint call as the other prices.
			want_price.setText("￥"+AppUtils.scalePoint(product.want_price));
		}else{
			hitsTextView.setVisibility(View.GONE);
			want_price.setVisibility(View.GONE);
			want_price_h.setVisibility(View.GONE);
		}
		// Goods images load through LoadImage, unlike news images, which go through the
		// NetworkImageView.
		if(product.goods_image!=null&&!product.goods_image.equals("")){
			LoadImage.getImage(img, product.goods_image);
		}
	}
}
