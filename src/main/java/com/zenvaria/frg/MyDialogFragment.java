/*
 * Shows one of two dialogs, picked by the integer type that newInstance stores in the arguments: a
 * no-network alert whose positive button opens the system settings, or a progress dialog.
 * Dismissing either one calls startMain() on the hosting activity. That activity must be a
 * StartActivity, because getActivity() is cast to it without a check. onResume and onPause report
 * this screen to the analytics page tracker as a start/end pair.
 */
package com.zenvaria.frg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zenvaria.main.StartActivity;
import com.umeng.analytics.MobclickAgent;

public class MyDialogFragment extends DialogFragment {

	public static final String DIALOG_TYPE = "dialog_type";
	public static final int UPDATE_DIALOG = 0x15;
	public static final int NONETWORK_DIALOG = 0x2B;
	public static final int CHECK_STATE_DIALOG = 0x36;
	public static final int GOODS_PAY_DIALOG = 0x20;

	/**
	 * The type goes into the arguments rather than a field, so it is still there when the
	 * framework recreates the fragment.
	 */
	public static MyDialogFragment newInstance(int type) {
		MyDialogFragment dialog = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, type);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		// Without arguments the type stays 1, which matches no case. onCreateDialog then returns
		// null, as it also does for UPDATE_DIALOG and GOODS_PAY_DIALOG.
		int type = 1;
		if (getArguments() != null) {
			type = getArguments().getInt(DIALOG_TYPE);
		}
		switch (type) {
		case UPDATE_DIALOG:
			break;
		case NONETWORK_DIALOG:
			dialog = showNetWorkDialog();
			break;
		case CHECK_STATE_DIALOG:
			// CHECK_STATE_DIALOG is the type that leads to the progress dialog built by
			// showUpdateDialog.
			dialog = showUpdateDialog();
			break;
		default:
			break;
		}
		return dialog;
	}

	private Dialog showNetWorkDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (getActivity() != null)
					((StartActivity) getActivity()).startMain();
			}
		});
		// One dialog is built with its title, message and buttons; the fragment shows it.
		return builder.setTitle("提示信息")
				.setMessage("当前网络不可用,是否去设置网络？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Below API level 14 the wireless settings screen is opened by explicit
						// component and VIEW action with request code 100. Newer systems open the
						// general settings screen with request code 0.
						if (Build.VERSION.SDK_INT < 14) {
							Intent mIntent = new Intent("/");
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							mIntent.setComponent(comp);
							mIntent.setAction("android.intent.action.VIEW");
							startActivityForResult(mIntent, 100);
						} else {
							Intent mIntent = new Intent(
									android.provider.Settings.ACTION_SETTINGS);
							startActivityForResult(mIntent, 0);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing here still reaches startMain through the fragment's
						// onDismiss, so cancelling also moves on to the main screen.
						dialog.dismiss();
					}
				}).create();
	}

	private Dialog showUpdateDialog() {
		// ProgressDialog.show builds and displays the dialog in one call, with no title and only
		// the waiting message.
		final ProgressDialog progressDialog = ProgressDialog.show(
				getActivity(), null, "正在检测,请稍候.....");
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((StartActivity) getActivity()).startMain();
			}
		});
		return progressDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The fragment takes over each dialog's own dismiss listener, so dismissal moves on to the
		// main screen from here.
		if (getActivity() != null)
			((StartActivity) getActivity()).startMain();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyDialogFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyDialogFragment");
	}

}
