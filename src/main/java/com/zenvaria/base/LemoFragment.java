package com.zenvaria.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.zenvaria.app.BUS;
import com.zenvaria.app.MyApp;
import com.zenvaria.bean.User;
import com.zenvaria.db.UserDB;
import com.zenvaria.util.DimenTool;

/**
 * Base of every fragment: registered on the bus from onCreate to onDestroy unless
 * isRegiterBus() returns false.
 */
public class LemoFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRegiterBus()) {
			BUS.getBus().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRegiterBus()) {
			BUS.getBus().unregister(this);
		}
	}

	/**
	 * Subclasses that register themselves return false.
	 */
	protected boolean isRegiterBus() {
		return true;
	}

	public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return the logged-in user, or null
	 */
	public User getUser() {
		if (UserDB.user == null) {
			UserDB.newInstance(getActivity()).get();
		}
		return UserDB.user;
	}

	public void showDeBugLog(String msg) {
		if (MyApp.DEVELOP) {
			Log.d(getClass().getSimpleName(), msg);
		}
	}

	public int getWidthPx() {
		return DimenTool.getWidthPx(getActivity());
	}
}
