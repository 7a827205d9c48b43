/*
 * Header row for an expandable group that shows its name and switches the background and arrow
 * images between the expanded and collapsed looks.
 */
package com.zenvaria.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.main.R;

public class GroupItemView extends LinearLayout {
	private TextView nameTextView;
	private ImageView arrowImageView;
	private View view;
	public GroupItemView(final Context context) {
		super(context);
		// inflate with this as root attaches the layout and returns this view, so view is the item
		// itself and its background covers the whole row.
		view = LayoutInflater.from(context).inflate(R.layout.group_item, this);
		nameTextView = (TextView)findViewById(R.id.name);
		arrowImageView = (ImageView)findViewById(R.id.arrow);
	}
	
	public void update(String name,boolean isExpaned){
		if(isExpaned){
			view.setBackgroundResource(R.drawable.class_select_bar_selected);
			arrowImageView.setImageResource(R.drawable.class_select_arrow_seletced);
		}
		else{
			view.setBackgroundResource(R.drawable.class_select_bar_normal);
			arrowImageView.setImageResource(R.drawable.class_select_arrow_normal);
		}
		
		nameTextView.setText(name);
	}
	
}
