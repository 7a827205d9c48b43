/*
 * Binds Goods items into grid cells, each with a square image half the width from
 * DimenTool.getWidthPx, a name, and a price. The price gains a drawable span when the item is
 * marked depreciated. Tapping the image opens GoodDetailActivity with the item's goods_id. Cells
 * are recycled through a ViewHolder in the view tag, and all sizing is applied only when a cell is
 * first inflated.
 */
package com.zenvaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.bean.Goods;
import com.zenvaria.main.GoodDetailActivity;
import com.zenvaria.main.R;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.GlideUtils;

import java.util.List;
import java.util.Random;

public class GoodsAdapter extends BaseAdapter {
	private List<Goods> list;
	/**
	 * Static, so every constructor call overwrites the cell width shared by all instances.
	 */
	static int ITEMWIDTH;
	boolean isMove;
	/**
	 * 位置对应的高度比例的记录表
	 */
	private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
	private final Random mRandom;

	public GoodsAdapter(Context context, List<Goods> list,
			boolean isMove) {
		mContext = context;
		this.list = list;
		ITEMWIDTH = DimenTool.getWidthPx(mContext) / 2;
		mRandom = new Random();
		this.isMove = isMove;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Goods getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	int height = 0;

	/**
	 * 从记忆表中获取对应位置的随机高度比例值，如果之前没有记录过则随机生成一个并记录到表中
	 * 
	 * @param position
	 *            当前位置
	 * @return 比例高度
	 */
	private double getPositionRatio(final int position) {
		// A stored value of 0.0 marks an unseen position; generated ratios are never below 1.0, so
		// this sentinel cannot collide with a real value. The table is static, so ratios persist
		// across adapter instances for the same position.
		double ratio = sPositionHeightRatios.get(position, 0.0);
		// if not yet done generate and stash the columns height
		if (ratio == 0) {
			ratio = getRandomHeightRatio();
			sPositionHeightRatios.append(position, ratio);
		}
		return ratio;
	}

	/**
	 * 随机生成一个宽高比例为1~1.5之间的数
	 * 
	 * @return
	 */
	private double getRandomHeightRatio() {
		// nextDouble returns a value in [0, 1); halving and adding 1 gives [1.0, 1.5), e.g. 0.6
		// becomes 1.3.
		return (mRandom.nextDouble() / 2.0) + 1; // height will be 1.0 - 1.5 the
													// width
	}

	private Context mContext;

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View result = v;
		final Goods item = getItem(position);
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			try {
				result = View.inflate(mContext, R.layout.cell_stgv, null);
			} catch (Exception e) {
				result = new TextView(mContext);
				result.setTag(holder);
				((TextView) result).setText("");
				e.printStackTrace();
				return result;
			}
			holder.img_content = (ImageView) result.findViewById(R.id.image_content);
			holder.tv_describe = (TextView) result.findViewById(R.id.tv_describe);
			holder.tv_price = (TextView) result.findViewById(R.id.tv_price);
			holder.ll_desc = (LinearLayout) result.findViewById(R.id.ll_desc);
			holder.img_favorable = (ImageView) result.findViewById(R.id.img_favorable);
			holder.img_depreciate = (ImageView) result.findViewById(R.id.img_depreciate);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.img_content.getLayoutParams();
			layoutParams.height = ITEMWIDTH;
			layoutParams.width = ITEMWIDTH;
			holder.img_content.setLayoutParams(layoutParams);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.ll_desc.getLayoutParams();
			// Multiplying before dividing keeps more precision: 1184 * 48 / 592 = 96 px for the
			// description bar.
			lp.height = (DimenTool.getHeightPx(mContext) * 48) /592;
			holder.ll_desc.setLayoutParams(lp);
			
			// The image's parent layout gets a 3 dp margin on every side.
			RelativeLayout rel = (RelativeLayout) holder.img_content.getParent();
			int padding = DimenTool.dip2px(mContext, 3);
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rel.getLayoutParams();
			lp2.setMargins(padding, padding, padding, padding);
			rel.setLayoutParams(lp2);
			
			result.setTag(holder);
		} else {
			holder =(ViewHolder) result.getTag();
		}
		// Stops at the fallback TextView, whose holder has no image view.
		if (holder == null || holder.img_content == null) {
			return result;
		}
		String price = "￥"+item.getGoods_price();
		item.isFavorable();
		price = AppUtils.scalePoint(price);
		// A null image or a single space counts as no image, and the cell shows the load
		// placeholder instead.
		if (item.getGoods_image() != null
				&& !item.getGoods_image().equals(" ")) {
			if(item.isDepreciate()){
				// Four spaces are appended, and the range passed, from price.length()+2 to
				// price.length()+4, covers the last two of them; for a six-character price that is
				// 8 to 10 in a ten-character string.
				holder.tv_price.setText(AppUtils.verSpan(mContext, price+"    ",
						R.drawable.depreciate, DimenTool.dip2px(mContext, 12), DimenTool.dip2px(mContext, 18), price.length()+2, price.length()+4));
			} else {
				holder.tv_price.setText(price);
			}
			
			if(isMove){
				GlideUtils.getInstance().load(mContext, item.getGoods_image(), holder.img_content, R.drawable.photoview_load);
			} else {
				GlideUtils.getInstance().load(mContext, item.getGoods_image(), holder.img_content, R.drawable.photoview_load);
				
			}
		} else {
			holder.img_content.setImageResource(R.drawable.photoview_load);
		}
		if (item.getGoods_name() != null)
			holder.tv_describe.setText(item.getGoods_name());

		// The listener is replaced on each bind so a recycled cell opens the goods it now shows.
		holder.img_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GoodDetailActivity.class);
				intent.putExtra("goods_id", item.getGoods_id());
				mContext.startActivity(intent);
			}
		});

		return result;
	}


	class ViewHolder {
		RelativeLayout test;
		ImageView img_content;
		TextView tv_describe;
		TextView tv_price;
		LinearLayout ll_desc;
		ImageView img_favorable;
		ImageView img_depreciate;

	}
}
