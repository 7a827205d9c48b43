package com.zenvaria.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.zenvaria.main.LoginActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store and hands the verification code of the newest message to the handler
 * as Message{what = LoginActivity.MSG_RECEIVED_CODE, obj = code}.
 */
public class SmsObserver extends ContentObserver {
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Context mContext;
	private Handler mHandler;
	private String lastCode;

	public SmsObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				Matcher matcher = CODE.matcher(body == null ? "" : body);
				if (matcher.find()) {
					String code = matcher.group();
					// one notification per code, though one SMS fires several changes
					if (!code.equals(lastCode)) {
						lastCode = code;
						mHandler.obtainMessage(LoginActivity.MSG_RECEIVED_CODE, code).sendToTarget();
					}
				}
			}
		} finally {
			cursor.close();
		}
	}
}
