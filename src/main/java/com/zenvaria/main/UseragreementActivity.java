/*
 * Shows the user agreement text in a scrollable view; the back control closes the screen.
 */
package com.zenvaria.main;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.base.LemoActivity;

public class UseragreementActivity extends LemoActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_useragreement;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TextView mTextView = (TextView)findViewById(R.id.user_agreement);
		// Makes the TextView scroll its own text without an enclosing ScrollView.
		mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		findViewById(R.id.as_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
