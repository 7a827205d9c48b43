/*
 * Shows one row per Category with its name and image. Tapping a row opens GoodListActivity,
 * carrying the category's id, type, name and article fields as intent extras. Rows are recycled
 * through a ViewHolder stored in the view tag, and the image size is fixed once, when a row is
 * first inflated. A null category list yields an empty list.
 */
package com.zenvaria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.bean.Category;
import com.zenvaria.main.GoodListActivity;
import com.zenvaria.main.R;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.LoadImage;

import java.util.List;

public class FenLeiAdapter extends BaseAdapter {

	private List<Category> typeList;
	private Context mContext;

	public FenLeiAdapter(Context context, List<Category> typeList) {
		this.typeList = typeList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return typeList == null ? 0 : typeList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fenlei_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			// The image is as wide as DimenTool.getWidthPx and its height is getHeightPx/592*124
			// in integer math, for example 1184/592*124 = 248 px; recycled rows keep this size.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DimenTool.getWidthPx(mContext), DimenTool.getHeightPx(mContext)/592 * 124);
			holder.imageView.setLayoutParams(lp);
			convertView.setTag(holder);
		}
		// The position is copied to a final local so the click listener below can capture it.
		final int mPosition = position;

		/* 为每一小块的标题赋值 */
		holder.textView.setText(typeList.get(mPosition).getGc_name());
		
		// A new listener is set on every bind, so a recycled row opens the category now shown at
		// its position rather than the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 注意parent.getContext()和mContext之间的区别
				Intent intent = new Intent(parent.getContext(), GoodListActivity.class);
				intent.putExtra("cid", typeList.get(mPosition).getGc_id());
				intent.putExtra("filter", typeList.get(mPosition).getType_id());
				intent.putExtra("name", typeList.get(mPosition).getGc_name());
				intent.putExtra("guide_url", typeList.get(mPosition).getArticle_url());  //专题地址
				intent.putExtra("guide_share_url", typeList.get(mPosition).getShare_url());  //分享地址
				intent.putExtra("guide_share_title", typeList.get(mPosition).getArticle_title());  //分享标题
				intent.putExtra("article_class", typeList.get(mPosition).getArticle_class());
				parent.getContext().startActivity(intent);
			}
		});

		// The image view is tagged with the URL about to be loaded before LoadImage runs;
		// fenlei_none is the fallback drawable.
		holder.imageView.setTag(typeList.get(mPosition).getGc_image());
		LoadImage.setImage(holder.imageView,typeList.get(mPosition).getGc_image(), R.drawable.fenlei_none, true);

		return convertView;

	}

	private boolean isFinish = false;

	private class ViewHolder {
		TextView textView;
		ImageView imageView;
	}

}
