/*
 * Feeds a staggered grid with product cells: each shows a thumbnail sized by the product's height
 * ratio, a coloured price and a name cut to fit. A tap on the image or anywhere in the cell opens
 * either an in-app page for the buy link or the product detail screen. Cells are recycled through
 * a Holder kept in each view's tag. Two static helpers normalise text: one maps full-width
 * characters to half-width, the other rewrites title brackets and punctuation.
 */
package cc.zenvaria.data;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.jalnevan.app.MyVolley;
import cc.jalnevan.beans2.Product2;

import com.zenvaria.main.GoodDetailActivity;
import com.zenvaria.main.R;
import com.zenvaria.main.TaoBao;
import com.zenvaria.view.DynamicHeightImageView;
import com.yy.util.DimenTool;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ProductAdapter2 extends BaseAdapter
{

	private Context mContext;
	/**
	 * 全角空格为12288，半角空格为32 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
	 * 
	 * @param input
	 * @return
	 */
	public	static	String ToDBC(String input) { 
		char[] c = input.toCharArray(); 
		for (int i = 0; i < c.length; i++) { 
			// The ideographic space 12288 lies outside the shifted range below, so it is mapped to
			// an ASCII space on its own.
			if (c[i] == 12288) { 
				c[i] = (char) 32; 
				continue; 
			} 
			// Only 65281 to 65374 is shifted, bounds included; e.g. 'Ａ' (65313) minus 65248 gives
			// 65, 'A'. Every other character passes through unchanged.
			if (c[i] > 65280 && c[i] < 65375) 
				c[i] = (char) (c[i] - 65248);
		} 
		return new String(c);
	} 

	/**
	 * Turns the corner brackets into square ones and the full-width exclamation into '!', breaks
	 * the line after every ASCII ')' and deletes 『 and 』; trim then drops a break left by a final
	 * ')'. E.g. "【新】(a)b" becomes "[新](a)\nb". Both replaceAll arguments are regular expressions,
	 * which is why ')' is escaped.
	 */
	public static String StringFilter(String str)throws PatternSyntaxException {   
		String string = str
				.replaceAll("【", "[")
				.replaceAll("】", "]")
				.replaceAll("！","!")
				.replaceAll("\\)", "\\)\n");
		String regEx="[『』]"; 
		Pattern   p   =   Pattern.compile(regEx);     
		Matcher   m   =   p.matcher(string);     
		return   m.replaceAll("").trim();   
	}


	private List<Product2> list;
	public ProductAdapter2(Context c,List<Product2> list)
	{
		mContext=c;
		this.list=list;
	}

	@Override
	public int getCount()
	{
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// list is read without a null check; getCount reports 0 for a null list, so no position is
		// asked for then.
		final Product2 item=list.get(position);
		String url=item.thumbnails;

		LinearLayout view;
		// A cell is inflated only when there is no view to recycle; its children are looked up
		// once and kept in a Holder set as the tag.
		if(convertView==null)
		{
			Holder holder=new Holder();
			view=(LinearLayout) View.inflate(mContext, R.layout.cell_stgv,	null);
			holder.img_content=(DynamicHeightImageView)view.findViewById(R.id.img_content);
			holder.tv_info = (TextView)view.findViewById(R.id.tv_info);
			holder.name=(TextView)view.findViewById(R.id.name);
			view.setTag(holder);
		}else{
			view=(LinearLayout) convertView;
		}

		Holder holder=(Holder) view.getTag();
		// A view keeps only its last click listener, so this empty one on the image is replaced
		// further down.
		holder.img_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		holder.tv_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// One colour span covers the whole price string, currency sign included.
		String price = "￥" + item.price;
		SpannableString spanString = new SpannableString(price);
		ForegroundColorSpan span = new ForegroundColorSpan(0xfff6b832);
		spanString.setSpan(span, 0,price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tv_info.setText(spanString);
		
		int width = DimenTool.getWidthPx(mContext) / 2;
		// A ratio of 0 is treated as 1; the value is written back to the product, so later binds
		// of the same object see it.
		if (item.sratio == 0) {
			item.sratio = 1;
		}
		if (item.sratio == 1) {
			item.sratio = item.pid % 100 / 10000 + 1;
		}
		double ratio =( width * item.sratio + DimenTool
				.dip2px(mContext, 50)) / width;
		holder.img_content.setHeightRatio(item.sratio);
		  holder.img_content.setImageUrl(url,MyVolley.getImageLoader());
	        holder.img_content.setDefaultImageResId(R.drawable.photoview_load);

		if(item.name!=null)
		{
			holder.name.setVisibility(View.VISIBLE);
			// Names of 38 or more characters keep their first 37 plus "...", so a 50-character
			// name shows as 40 characters. A null name hides the text view.
			if(item.name.length()<38)
				holder.name.setText(item.name+"");
			else{
				String str=item.name.substring(0, 37)+"...";
				holder.name.setText(str+"");
			}
		}else
			holder.name.setVisibility(View.GONE);

		holder.img_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// eway 2 with a non-null buyurl opens TaoBao with that link; any other product
				// opens GoodDetailActivity with its pid and category.
				if(item.eway == 2 && item.buyurl != null)
				{
					Intent i = new Intent(mContext, TaoBao.class);
					i.putExtra("url", item.buyurl);
					mContext.startActivity(i);
				}
				else
				{
					Intent i=new Intent(mContext,GoodDetailActivity.class);
					i.putExtra("id", item.pid);
					i.putExtra("cid", item.category);
					mContext.startActivity(i);
				}

			}
		});


		// The whole cell repeats the image's tap handling, so a tap outside the image leads to the
		// same screen.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if(item.eway == 2 && item.buyurl != null)
				{
					Intent i = new Intent(mContext, TaoBao.class);
					i.putExtra("url", item.buyurl);
					mContext.startActivity(i);
				}
				else {
					Intent i=new Intent(mContext,GoodDetailActivity.class);
					i.putExtra("id", item.pid);
					i.putExtra("cid", item.category);
					mContext.startActivity(i);
				}

			}
		});
		return view;
	}


	/**
	 * Child views of one cell, stored as its tag so findViewById runs once per inflated cell.
	 */
	class Holder
	{
		DynamicHeightImageView img_content;
		TextView tv_info;
		TextView name;
	}

	public void getNewItem(){};
	public void getMoreItem(){};
}
