/*
 * Builds a vertical column of TextViews and ScaleImageViews from product detail items or from a
 * plain string. Image views load their URL through LoadImage.getImage and carry a running index as
 * their tag. size and urls grow together, so that index always points at the view's own entry in
 * urls. Tapping an image opens ViewPagerActivity with the whole URL list and that index.
 */
package com.zenvaria.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.bean.Product;
import com.zenvaria.main.ViewPagerActivity;
import com.zenvaria.util.LoadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks product detail text and images vertically. init(items, isImage) replaces what was shown
 * before; the other init calls append to the children already present.
 */
public class DescView extends LinearLayout {
	
	
	private int size=0;
	private ArrayList<String> urls = new ArrayList<String>();
	
	public  DescView(Context context,AttributeSet set) {
		super(context,set);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Appends without resetting size or urls, so new images continue the numbering after the
	 * existing ones.
	 */
	public void init(List<Product.Details> descItems) {
		if (descItems != null) {
			for (int i = 0; i < descItems.size(); i++) {
				Product.Details d=descItems.get(i);
				add(d);
			}
		}
		
	}
	/**
	 * Resets size and urls along with the children, so image numbering restarts at 0.
	 */
	public void init(List<Product.Details> descItems,boolean isImage) {
		removeAllViews();
		urls.clear();
		size = 0;
		if (descItems != null) {
			for (int i = 0; i < descItems.size(); i++) {
				Product.Details d=descItems.get(i);
				add(d,isImage);
			}
		}

	}
	public void init(String details) {
		if (details != null) {
			add(details);
		}

	}
	private void add(Product.Details item) {
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		lp.gravity = Gravity.TOP;
		// Type is matched ignoring case. Items that are neither text nor img add no view.
		if (item.type.equalsIgnoreCase("text")) {
			addView(getTextView(item), lp);
		} else if (item.type.equalsIgnoreCase("img")) {
			addView(getImgView(item), lp);
		}
		
	}
	private void add(Product.Details item, boolean isImage) {
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		lp.gravity = Gravity.TOP;
		// Keeps only image items, so text items are dropped.
		if (item.type.equalsIgnoreCase("img")) {
			addView(getImgView(item), lp);
		}
		
	}
	private void add(String details) {
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		lp.gravity = Gravity.TOP;
		addView(getTextView(details), lp);
	}
	/**
	 * Writes the replaced text back into item, so the item's content changes too. The String
	 * overload below turns "&nbsp;" into a newline instead.
	 */
	private TextView getTextView(Product.Details item) {
		TextView t = new TextView(getContext());
		item.content = item.content.replace("&nbsp;", " ");
		t.setText(item.content);
		t.setTextColor(Color.BLACK);
		return t;
	}
	
	private TextView getTextView(String item) {
		TextView t = new TextView(getContext());
		item = item.replace("&nbsp;", "\n");
		t.setText(item);
		t.setTextColor(Color.BLACK);
		return t;
	}

	private ImageView getImgView(Product.Details item) {
		ImageView t = new ScaleImageView(getContext());
		
		t.setAdjustViewBounds(true);

		
		// An item with null content skips loading but still takes an index and a null entry in
		// urls, which keeps indices aligned with the list.
		if (item.content != null) {
			LoadImage.getImage(t, item.content);
		}
		t.setTag(Integer.valueOf(size));
		size++;
		urls.add(item.content);
		t.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			   Intent intent=new Intent(getContext(),ViewPagerActivity.class);
				// Passes the whole urls field, so the pager receives every URL added so far, not
				// just this view's.
				intent.putExtra("urls",urls);
				// Unboxes the Integer tag set when this view was built.
				int index= (int) v.getTag();
				intent.putExtra("index", index);
				getContext().startActivity(intent);
			}
		});
		return t;
	}
}
