/*
 * Shows the app version on the about screen, closes on the back control, and after repeated taps
 * on a hidden target reads the distribution channel from the manifest metadata and shows it as a
 * toast. Page start and end are reported to the analytics agent in onResume and onPause.
 */
package com.zenvaria.main;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.ClientInfo;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends LemoActivity {

	TextView verTextView;
	/**
	 * The count is checked before it is incremented, so the first toast comes on the seventh tap
	 * (count 6 > 5). After the reset to 0 and the increment that follows, six more taps are
	 * needed.
	 */
	int count = 0;
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		verTextView = (TextView)findViewById(R.id.version);
		// Appends the version to any text the layout already puts in this view.
		verTextView.append(ClientInfo.build(getBaseContext()).version);
		findViewById(R.id.as_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Shows the channel after more than five taps
		findViewById(R.id.checkchanel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(count > 5){
		        	PackageManager pm = getPackageManager();
		        	try {
		        		ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		        	    String channel = appInfo.metaData.getString("UMENG_CHANNEL");
		        	    Toast.makeText(getApplicationContext(), channel, Toast.LENGTH_SHORT).show();
		        	    count = 0;
		        	    
		        	} catch (PackageManager.NameNotFoundException e) {
		        	    e.printStackTrace();
		        	}
		        }
		        count++;
			}
		});
	}
	
	@Override
	protected int setLayout() {
		return  R.layout.activity_about_us;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutUsActivity");
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUsActivity");
	    MobclickAgent.onPause(this);
	}
	
}
