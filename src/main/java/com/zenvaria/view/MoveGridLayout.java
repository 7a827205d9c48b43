/*
 * Lays out filter tags as a two-column grid of TextViews that the user taps to choose or unchoose.
 * setItems must run first: it keeps a copy of the caller's list, builds one tag per entry and
 * fills the caller's map of index to chosen flag. Each tap updates that map and the Filter.Data
 * flags, and moves the tag and its data together. Chosen tags move toward the front, and unchosen
 * ones go back to their first index. checkIsChange and isChange then say whether any flag is set,
 * and isEqual says whether the order still matches the copy.
 */
package com.zenvaria.view;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zenvaria.bean.Filter;
import com.zenvaria.bean.FilterItem;
import com.zenvaria.util.DimenTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 项可移动的Gridlayout
 */
@SuppressLint("NewApi")
public class MoveGridLayout extends GridLayout {

	private boolean isSingle;

	/**
	 * Set after each tap and by checkIsChange: true once a map flag at key 0, 1, 2 … is found set.
	 */
	public boolean isChange;
	public boolean isEqual;
	private HashMap<Integer, Boolean> oldHashMap = new HashMap<Integer, Boolean>();
	/**
	 * A separate list, so moves done on itemData, which is the caller's own list, leave this first
	 * order intact for checkIsChange.
	 */
	private List<Filter.Data> olditemData = new ArrayList<Filter.Data>();

	private List<Filter.Data> itemData;
	private HashMap<Integer, String> oldNames;
	OnItemClickListener mOnItemClickListener;

	/**
	 * The caller's map, changed in place; keys start as the indexes that setItems gave out.
	 */
	private HashMap<Integer, Boolean> hashMap;

	int num = 1;

	public interface OnItemClickListener {
		void onItemClick(View view);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public MoveGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MoveGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoveGridLayout(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	/** 设置为两列 */
	private void init() {
		setColumnCount(2);
		LayoutTransition mTransitioner = new LayoutTransition();
		// Animates the remove-and-add moves that taps make, over 100 ms.
		mTransitioner.setDuration(100);
		setLayoutTransition(mTransitioner);
	}

	/**
	 * 设定标签
	 * 
	 * @param items
	 * 
	 * @param isSingle
	 *            是否单选
	 */
	public void setItems(List<Filter.Data> items, boolean isSingle,
			HashMap<Integer, Boolean> hashMap) {
		this.olditemData.clear();
		this.olditemData.addAll(items);
		this.itemData = items;
		this.isSingle = isSingle;
		this.hashMap = hashMap;

		oldNames = new HashMap<Integer, String>();

		// Clears earlier tags so calling setItems again rebuilds the grid rather than appending.
		removeAllViews();
		for (int i = 0; i < itemData.size(); i++) {
			addItem(this.olditemData.get(i), i);
			oldNames.put(i, items.get(i).name);
			// the tags are numbered anew in their present order, so are their flags
			hashMap.put(i, items.get(i).select);
		}
	}

	/**
	 * 获得数据
	 * 
	 * @return 标签文字列表
	 */
	@SuppressLint("NewApi")
	public List<String> getItems() {
		// Reads texts in the current on-screen order, so earlier moves show in the result; every
		// child is taken to be a TextView.
		List<String> list = new ArrayList<String>();
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			TextView tv = (TextView) getChildAt(i);
			list.add(tv.getText().toString());
		}
		return list;
	}

	/**
	 * 添加标签
	 * 
	 * @param data
	 *            标签数据
	 * @param position
	 *            在GridLayout中的位置
	 */
	public void addItem(final Filter.Data data, final int position) {
		// view setOnTouchListener
		final TextView fenlei_item = newTv(data, position);

		// The listener returns true for every event, so the tag keeps getting MOVE and UP. DOWN
		// greys the tag, MOVE restores white, and UP toggles it.
		fenlei_item.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				int nowPosition = 0;
				int lastSelectCount = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setBackgroundColor(0xffECECEC);
					break;
				case MotionEvent.ACTION_MOVE:
					view.setBackgroundColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					// The tag holds the index from setItems and the tag's chosen state.
					FilterItem item = (FilterItem) view.getTag();
					// 获取选中的数量和当前点击View的位置
					for (int i = 0; i < getChildCount(); i++) {
						TextView tv = (TextView) getChildAt(i);
						if (hashMap.get(i))
							lastSelectCount++;
						if (tv.getText().equals(((TextView) view).getText()
								.toString()))
							nowPosition = i;
					}
					view.setBackgroundColor(Color.WHITE);
					// 执行删除、添加标签
					if (!item.isSelected) {// 添加标签
						fenlei_item.setSelected(true);
						hashMap.put(item.position, true);
						data.select = true;
						item.isSelected = true;

						// 单选情况
						if (isSingle) {
							// Read just after being set to true, so it restores true once the loop
							// below clears every key.
							boolean pastBoolean = hashMap
									.get(item.position);

							// Uses each map key as a child and itemData index, resetting its flag,
							// tag state, background and grey text color.
							Iterator<?> iterator = hashMap
									.keySet().iterator();
							while (iterator.hasNext()) {
								Integer p = (Integer) iterator.next();
								hashMap.put(p, false);

								itemData.get(p).select = false;
								// 更改Tag值
								FilterItem f = (FilterItem) getChildAt(p)
										.getTag();
								f.isSelected = false;
								getChildAt(p).setBackgroundColor(Color.WHITE);

								// 恢复标签状态为未选中
								if (itemData.get(p).hot == 1) {
									((TextView) getChildAt(p))
											.setTextColor(0xff333333);
								} else
									((TextView) getChildAt(p))
											.setTextColor(0xff999999);

							}

							hashMap.put(item.position, pastBoolean);
							data.select = pastBoolean;
							item.isSelected = true;
							clearAnimation();
							removeView(view);
							addView(view, 0);
							itemData.remove(data);
							itemData.add(0, data);

						} else if (lastSelectCount != nowPosition)// 多选情况
						{
							clearAnimation();
							removeView(view);
							addView(view, lastSelectCount);
							itemData.remove(data);
							itemData.add(lastSelectCount, data);
						}

						((TextView) view).setTextColor(0xffE01D19);
						System.out.println(itemData.get(position).name + ":"
								+ itemData.get(position).id + ":"
								+ itemData.get(position).select);

					} else { // 删除标签
						item.isSelected = false;
						fenlei_item.setSelected(false);
						data.select = false;
						// 当前位置与原位置不同时，移回原位置
						if (item.position != nowPosition) {
							clearAnimation();
							removeView(view);
							addView(view, item.position);
							itemData.remove(data);
							itemData.add(item.position, data);
						}

						// only the tapped tag's flag is cleared; the others stay chosen
						hashMap.put(item.position, false);
						if (data.hot == 1) {
							((TextView) view).setTextColor(0xff333333);
						} else
							((TextView) view).setTextColor(0xff999999);
					}
					view.setBackgroundColor(Color.WHITE);

					// Stops at the first set flag; with no flags set isChange ends false, and with
					// an empty map it keeps its old value.
					for (int k = 0; k < hashMap.size(); k++) {
						isChange = hashMap.get(k);
						if (isChange)
							break;
					}

					// Called only after the map, data and order are updated, so the listener sees
					// the new state.
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(view);
					break;
				}
				return true;
			}
		});

		addView(fenlei_item);
	}

	/**
	 * 创建一个新标签
	 * 
	 * @param data
	 *            传入的数据
	 * @param position
	 *            在GridLayout中的位置
	 * @return 构造好的标签
	 */
	private TextView newTv(final Filter.Data data, final int position) {
		TextView tv = new TextView(getContext());

		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(14);

		int padding = 5;

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 条目长宽
		android.widget.GridLayout.LayoutParams param = new android.widget.GridLayout.LayoutParams();

		// Half the screen less 10 px, e.g. 1080 px gives 530 px per tag; height is 39 dp, with a
		// 16 dp left padding and 5 px elsewhere.
		int width = (screenWidth / 2) - 10;

		param.width = width;
		param.height = DimenTool.dip2px(getContext(), 39);
		tv.setLayoutParams(param);
		tv.setPadding(DimenTool.dip2px(getContext(), 16), padding, padding, padding);
		tv.setText(data.name);

		// 设置标签颜色
		if (data.select) {
			tv.setTextColor(0xffE01D19);
			tv.setTag(new FilterItem(position, true));
		} else {
			if (data.hot == 1) {
				tv.setTextColor(0xff333333);
				tv.setTag(new FilterItem(position, false));
			} else {
				tv.setTextColor(0xff999999);
				tv.setTag(new FilterItem(position, false));
			}
		}
		return tv;

	}

	/**
	 * 检查是否有Item被选中，并记录数据顺序是否与原来相同
	 */
	public boolean checkIsChange(HashMap<Integer, Boolean> hashMap) {

		// Scans the field map the way a tap does.
		for (int k = 0; k < this.hashMap.size(); k++) {
			isChange = this.hashMap.get(k);
			if (isChange)
				break;
		}
		// Compares the two lists element by element in order, so any move that changed the order
		// makes this false.
		isEqual = itemData.equals(olditemData);
		return isChange;
	}

}
