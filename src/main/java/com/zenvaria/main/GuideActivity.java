/*
 * Shows a three-page image intro on the first run or after the app's version code increases.
 * Otherwise it goes straight to MainActivity. The start button appears only on the last page, and
 * dragging on from the last page also leaves the intro. goNextUi records that the intro has been
 * seen and finishes this screen.
 */
package com.zenvaria.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends LemoActivity {
	private ViewPager vp;
	private View btn;
	/**
	 * The page count comes from this array; the listener below hard-codes 2 as the last index,
	 * which matches three images.
	 */
	int[] imageReses = new int[] { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03 };
	private PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return imageReses == null ? 0 : imageReses.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(container.getContext());

			WindowManager wm = GuideActivity.this.getWindowManager();
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			// Each page is sized to the full display in pixels, and FIT_XY stretches the image to
			// fit it.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(outMetrics.widthPixels, outMetrics.heightPixels);

			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(imageReses[position]);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};
	@Override
	protected int setLayout() {
		return R.layout.activity_guide;
	}

	@Override
	protected void initData() {
		// Defaults to true when the key has never been saved.
		boolean isFristRun=SharedPreferencesUtils.getBoolean(this, "firstrun", true);
		int versionCode = SharedPreferencesUtils.getInt(this, "versioncode", 0);
		int nowCode = getVersion();
		// A stored code of 0 or an older code forces the intro and saves the current code: stored
		// 5 with current 6 shows the guide again.
		if(versionCode == 0 || nowCode > versionCode ){
			isFristRun = true;
			SharedPreferencesUtils.saveInt(this, "versioncode", nowCode);
		}
		if (!isFristRun) {
			//不是第一次
			goNextUi();
		} else {
		
			// Uses btn and vp, which initView assigns, so initView must already have run.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goNextUi();
				}
			});
			vp.setAdapter(adapter);
			vp.setOnPageChangeListener(opcl);
			// ViewPager does not report its initial page, so this call hides the button on page 0.
			opcl.onPageSelected(0);//手动回调
		}
	}

	/**
	 * Returns 0 if the package lookup fails.
	 */
	public int getVersion(){
		int versionCode=0;
		
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	@Override
	protected void initView() {
		btn = findViewById(R.id.start);
		vp = (ViewPager) findViewById(R.id.guide_vp);
	}

	private ViewPager.OnPageChangeListener opcl  = new  ViewPager.OnPageChangeListener() {
		private int curPosition;
		private boolean canJump;
		private int lastIndex;
		@Override
		public void onPageSelected(int position) {
			curPosition = position;
			if(position ==(adapter.getCount()-1)){//显示
				btn.setVisibility(View.VISIBLE);
			}else{
				//隐藏
				btn.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 
			// A drag that began on the last page, and that reports no offset, ends the intro.
			// Clearing canJump keeps it from firing twice.
			if(position == 2 && positionOffset==0&&positionOffsetPixels==0&&canJump){
				goNextUi();
				canJump = false;
			}
		}

		@Override   
		public void onPageScrollStateChanged(int state) {
			// Set only when a drag starts on the last page; any other state, such as settling,
			// clears it.
			if(state==ViewPager.SCROLL_STATE_DRAGGING && curPosition == 2){
				canJump = true;
			}else{
				canJump = false;
			}
		}
	};
	private void goNextUi() {
		
		// Saving false makes the next launch skip the intro unless the version code increases.
		SharedPreferencesUtils.saveBoolean(this, "firstrun", false);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the guide from the back stack.
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuideActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideActivity");
		MobclickAgent.onPause(this);
	}
}
