/*
 * Shows one or two filter options side by side. Tapping an option toggles both its Filter.Data
 * select flag and the view's selected state, and marks the fragment found in the constructor as
 * changed. With isSingle, selecting one option clears the other.
 */
package com.zenvaria.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.bean.Filter;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.frg.ShuaiXuanFrg;
import com.zenvaria.main.R;

public class ClassItemView extends LinearLayout {
	private TextView itemTextView;
	private TextView item2TextView;
	public ShuaiXuanFrg frg;
	public ClassItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.class_item, this);
		if(context instanceof LemoActivity){
			// Only a LemoActivity context yields the fragment. Otherwise frg stays null and taps
			// skip the isChange flag.
			frg = (ShuaiXuanFrg)((LemoActivity)context).getSupportFragmentManager().findFragmentByTag("ShuaiXuanFrg");
		}
		itemTextView = (TextView)findViewById(R.id.item);
		item2TextView = (TextView)findViewById(R.id.item2);
	}
	
	public void update(final Filter.Data item,final Filter.Data item2,final boolean isSingle){
		itemTextView.setText(item.name);
		itemTextView.setSelected(item.select);
		itemTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(frg != null)
					frg.isChange = true;
				// The flag flips first, and the view follows from its own old state; the two stay
				// in step because update set both from item.select. With isSingle, tapping item
				// while item2 is selected turns item on and turns item2 and its flag off.
				item.select = !item.select;
				if(!itemTextView.isSelected()){
					itemTextView.setSelected(true);
					if(isSingle){
						item2TextView.setSelected(false);
						if(item2 != null)
							item2.select = false;
					}
				}
				else{
					itemTextView.setSelected(false);
				}
			}
		});
		if(item2 != null){
			item2TextView.setText(item2.name);
			item2TextView.setSelected(item2.select);
			item2TextView.setVisibility(View.VISIBLE);
			item2TextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(frg != null)
						frg.isChange = true;
					item2.select = !item2.select;
					if(!item2TextView.isSelected()){
						item2TextView.setSelected(true);
						if(isSingle){
							itemTextView.setSelected(false);
							item.select = false;
						}
					}
					else{
						item2TextView.setSelected(false);
					}
				}
			});
		}
		else{
			// INVISIBLE keeps the empty second slot's layout space when there is no item2.
			item2TextView.setVisibility(View.INVISIBLE);
		}
		
	}
	
}
