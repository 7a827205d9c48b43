/*
 * Hosts a goods-list fragment built from the guide_url, guide_share_url, guide_share_title and
 * article_class extras. It watches vertical swipes on every touch that passes through the
 * activity, before any view sees it. An upward swipe slides the fragment's ll_good_list up by a
 * negative top margin and hides its tabs. A downward swipe slides the list back to 0 and shows the
 * tabs again. isDown records whether the list is collapsed, and isCanAnim must be true before a
 * collapse starts.
 */
package com.zenvaria.main;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.frg.GoodListBaseFrg;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.LoadImage;
import com.umeng.analytics.MobclickAgent;

public class GoodListActivity extends LemoActivity {
	/**
	 * Set by the first frame of each slide animation, not when the swipe is detected.
	 */
	private boolean isDown;
	private View ll_good_list;
	private RelativeLayout good_list_title;
	private TextView tv_title;
	/**
	 * Never set here, so a collapse happens only after other code sets this to true.
	 */
	public boolean isCanAnim;
	private GoodListBaseFrg goodListFragment;
	public String name;

	@Override
	protected int setLayout() {
		return R.layout.good_list;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		// Built once per activity instance.
		if (goodListFragment == null) {
			goodListFragment = new GoodListBaseFrg(getIntent().getStringExtra("guide_url"), getIntent()
					.getStringExtra("guide_share_url"), getIntent().getStringExtra("guide_share_title"), getIntent()
					.getStringExtra("article_class"));
		}
		name=getIntent().getStringExtra("name");
		// Defaults to an empty string so readers never see null.
		if(name==null){
			name="";
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content, goodListFragment).commit();
	}
	

	/**
	 * The down point is stored at ACTION_DOWN and the up point at ACTION_UP, both in pixels.
	 */
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// ValueAnimator needs API 11, so older devices ignore swipes.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				Log.i("viewtop", (y1 - y2) + ":dasad:" + isDown + "sdsd:" + isCanAnim);
				// Upward needs more than 50px: down at y=400 and up at y=320 gives 80, which
				// collapses. Downward needs more than 20px: 300 to 330 gives 30, which expands.
				if (y1 - y2 > 50) {
					if (!isDown) { // 向上
						if (isCanAnim) {
							goodListFragment.ll_good_list.clearAnimation();
							// Animates the top margin from 0 to -87dp over 200ms.
							ValueAnimator va = ValueAnimator.ofFloat(0,
									-DimenTool.dip2px(getApplicationContext(), 87));
							va.setInterpolator(new LinearInterpolator());
							va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									if (goodListFragment == null) return;// 界面已关闭
									isDown = true;
									Float value = (Float) animation.getAnimatedValue();
									// The float is truncated toward zero, so -130.7 becomes -130.
									int valueInt = (int) Float.parseFloat(value.toString());
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
									layoutParams.setMargins(0, valueInt, 0, 0);
									goodListFragment.ll_good_list.setLayoutParams(layoutParams);
									// Tabs hide once a frame reaches the -87dp end value.
									if (valueInt == -DimenTool.dip2px(getApplicationContext(), 87)) {
										goodListFragment.setTabVis(View.GONE);
									}
								}
							});
							va.setDuration(200);
							// Replaces the linear interpolator set above, so the slide
							// decelerates.
							va.setInterpolator(new DecelerateInterpolator());
							va.start();
						}
					}
				} else if (y2 - y1 > 20) { // 向下
					if (isDown) {
						goodListFragment.ll_good_list.clearAnimation();
						// Expansion starts from -84dp, while collapse ends at -87dp.
						ValueAnimator va = ValueAnimator.ofFloat(-DimenTool.dip2px(getApplicationContext(), 84), 0);
						va.setInterpolator(new LinearInterpolator());
						va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								if (goodListFragment == null) return;// 界面已关闭
								isDown = false;
								Float value = (Float) animation.getAnimatedValue();
								int valueInt = (int) Float.parseFloat(value.toString());
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins(0, valueInt, 0, 0);
								goodListFragment.ll_good_list.setLayoutParams(layoutParams);
								// -84dp is the start value, so the tabs reappear as the slide
								// begins rather than when it ends.
								if (valueInt == -DimenTool.dip2px(getApplicationContext(), 84)) {
									goodListFragment.setTabVis(View.VISIBLE);
								}
							}
						});
						va.setDuration(200);
						va.setInterpolator(new DecelerateInterpolator());
						va.start();
					}
				} else {
					// Horizontal swipes are measured only when neither vertical threshold is met,
					// and nothing acts on them.
					if (x1 - x2 > 50) { // 向左

					} else if (x2 - x1 > 50) { // 向右

					}
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GoodListActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoodListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Once the fragment is null, any animator frame still pending returns early.
		goodListFragment = null;
		// Frees the bitmaps held by the shared LoadImage listener.
		LoadImage.listener.clearBitmaps();
		super.onDestroy();
	}
}
