package com.zenvaria.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zenvaria.app.BUS;
import com.zenvaria.bean.User;
import com.zenvaria.db.UserDB;

/**
 * Base of every activity: sets the layout from setLayout() (0 = none), then calls initView() and
 * initData(). Registered on the bus from onCreate to onDestroy.
 */
public class LemoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (setLayout() != 0) {
			setContentView(setLayout());
		}
		BUS.getBus().register(this);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BUS.getBus().unregister(this);
	}

	/**
	 * @return the layout id, or 0 when the subclass sets its content itself
	 */
	protected int setLayout() {
		return 0;
	}

	protected void initView() {
	}

	protected void initData() {
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return the logged-in user, or null
	 */
	public User getUser_2() {
		if (UserDB.user == null) {
			UserDB.newInstance(this).get();
		}
		return UserDB.user;
	}
}
