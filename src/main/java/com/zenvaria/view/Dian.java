/*
 * Row of indicator dots. init adds one selector-backed ImageView per index, and select, unSelect
 * and change look a dot up by its derived id to toggle its selected state.
 */
package com.zenvaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvaria.main.R;
import com.zenvaria.util.DimenTool;

public class Dian extends LinearLayout{
	/**
	 * Index i maps to view id i plus this base, so dot 2 has id 10002.
	 */
	private static final int ID_BASE = 10000;
	private Context mContext;
	public Dian(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public Dian(Context context) {
		this(context, null);
	}
	
	public void init(int size){
		for(int i = 0; i < size; i++){
			addView(i);
		}
	}
	
	private void addView(int i) {
		addView(getImageView(i));
	}
	
	public void change(int pre,int cur){
		// select runs before unSelect, so when pre equals cur that dot ends up unselected. An
		// index without a dot makes findViewById return null and throws.
		select(cur);
		unSelect(pre);
	}
	
	public void select(int cur){
		findViewById(cur+ID_BASE).setSelected(true);
	}
	
	public void unSelect(int cur){
		findViewById(cur+ID_BASE).setSelected(false);
	}
	
	private ImageView getImageView(int i){
		ImageView mImageView = new ImageView(mContext);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DimenTool.dip2px(mContext, 5), 0,0,0);
		mImageView.setLayoutParams(layoutParams);
		mImageView.setId(i+ID_BASE);
		mImageView.setBackgroundResource(R.drawable.dian_selector);
		mImageView.setSelected(false);
		return mImageView;
	}
}
