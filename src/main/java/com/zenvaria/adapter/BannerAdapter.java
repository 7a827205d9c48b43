/*
 * Fills a list with three fixed banner rows, each sized from DimenTool.getHeightPx. A row shows a
 * bundled drawable when no list was given, or otherwise the image at the matching BannerBean URL.
 * The first row is also mirrored into the separate iv_title image view passed in by the caller, so
 * that view follows position 0. Row views are recycled through a ViewHolder kept in the view tag.
 */
package com.zenvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvaria.bean.BannerBean;
import com.zenvaria.main.R;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.GlideUtils;
import com.zenvaria.util.LoadImage;

import java.util.List;

public class BannerAdapter extends BaseAdapter {
	Context mContext;

	ImageView iv_title;
	List<BannerBean> beans;
	
	public BannerAdapter(ImageView iv, List<BannerBean> list, Context context) {
		iv_title = iv;
		beans = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// The row count is fixed at three whether or not beans is set, so a non-null beans list
		// must hold at least three entries or beans.get throws.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and holder lookup happen only for a new view; a recycled view already carries
		// its holder in its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.zhuanti_base, null);
			holder.img_content = (ImageView) convertView.findViewById(R.id.iv_banner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AbsListView.LayoutParams lp = null;
		if(beans == null){
			if(position == 0){
				// Heights divide with integers before multiplying: a value of 1280 from
				// getHeightPx gives 1280/592 = 2, then 2 * 238 = 476 px, so the remainder is
				// dropped.
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  DimenTool.getHeightPx(mContext) /592 * 238);
				convertView.setBackgroundResource(R.drawable.banner1);
				iv_title.setBackgroundResource(R.drawable.banner1);
			} else if(position == 1){
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  DimenTool.getHeightPx(mContext) /592 * 153);
				convertView.setBackgroundResource(R.drawable.banner2);
			} else if(position == 2){
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  DimenTool.getHeightPx(mContext) /592 * 153);
				convertView.setBackgroundResource(R.drawable.banner2);
			}
		} else {
			// Image loads use the bundled drawable as placeholder; position 0 loads the same URL
			// into both the row and iv_title.
			BannerBean item = beans.get(position);
			if(position == 0){
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  DimenTool.getHeightPx(mContext) /592 * 238);
				LoadImage.setImage(holder.img_content, item.getImg_url(), R.drawable.banner1);
				GlideUtils.getInstance().load(mContext, item.getImg_url(), holder.img_content, R.drawable.banner1);
				GlideUtils.getInstance().load(mContext, item.getImg_url(), iv_title, R.drawable.banner1);
			} else if(position == 1){
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  DimenTool.getHeightPx(mContext) /592 * 153);
				GlideUtils.getInstance().load(mContext, item.getImg_url(), holder.img_content, R.drawable.banner2);
			} else if(position == 2){
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  DimenTool.getHeightPx(mContext) /592 * 153);
				GlideUtils.getInstance().load(mContext, item.getImg_url(), holder.img_content, R.drawable.banner2);
			}
		}
		convertView.setLayoutParams(lp);
		return convertView;
	}
	
	class ViewHolder{
		ImageView img_content;
	}

}
