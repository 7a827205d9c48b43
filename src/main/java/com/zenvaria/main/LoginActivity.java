/*
 * Runs the phone-number login by SMS verification code, and also the phone-number change flow when
 * started with a "from" extra of "modif". Tapping getcode posts the DES-encoded number; a success
 * answer enables the code field and starts a one-second Timer whose ticks reach MyHandler, which
 * shows a 60-second countdown on the button. An SMS content observer shares the same handler,
 * whose MSG_RECEIVED_CODE branch fills the code field and logs in at once. A successful login
 * saves the user and auth token, uploads locally saved articles and products through syncData, and
 * then finishes with result code 12.
 */
package com.zenvaria.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.MyErrorListener;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Product;
import com.zenvaria.bean.Result;
import com.zenvaria.bean.User;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.NewsDB;
import com.zenvaria.db.ProductDB;
import com.zenvaria.db.UserDB;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.SIMCardInfo;
import com.zenvaria.util.SharedPreferencesUtils;
import com.zenvaria.util.SmsObserver;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends LemoActivity {

	private EditText myAccount, code;
	private Button login;
	private TextView code_hint, phone_hint, getcode, newuser, title_;
	private LinearLayout bottom_hint;
	private String from;
	public View gif;
	/**
	 * Seconds since the countdown began; incremented on the Timer thread and read by MyHandler on
	 * the main thread, which shows 60 minus this value.
	 */
	private int time = 0;
	private Timer timer;
	private ImageView clear;
	public ImageView backView;
	public static final int MSG_RECEIVED_CODE = 1;
	private SmsObserver mObserver;
	static LoginActivity activity;
	/**
	 * The handler holds only a weak reference to this activity, so messages still queued cannot
	 * keep it alive.
	 */
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// 注册短信观察者
		mObserver = new SmsObserver(this, handler);
		Uri uri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uri, true, mObserver);
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		gif = findViewById(R.id.load_gif);
		from = getIntent().getStringExtra("from");
		bottom_hint = (LinearLayout) findViewById(R.id.bottom_hint);
		newuser = (TextView) findViewById(R.id.newuser);
		title_ = (TextView) findViewById(R.id.title_);
		getcode = (TextView) findViewById(R.id.getcode);
		myAccount = (EditText) findViewById(R.id.myAccount);
		clear = (ImageView) findViewById(R.id.clear);
		code = (EditText) findViewById(R.id.code);
		login = (Button) findViewById(R.id.login);
		code_hint = (TextView) findViewById(R.id.code_hint);
		phone_hint = (TextView) findViewById(R.id.phone_hint);
		// Change-phone mode relabels the screen and hides the bottom hint; loginReq then posts to
		// MEMBER_MOBILE instead of LOGIN.
		if (from != null && "modif".equals(from)) {
			title_.setText("更换手机号");
			newuser.setText("");
			login.setText("确定");
			phone_hint.setText("新手机号");
			myAccount.setHint("新手机号");
			bottom_hint.setVisibility(View.GONE);
		}
		activity = this;

		// 手机号
		myAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon and the field label show only while the field holds text.
				if (myAccount.getText().length() == 0) {
					clear.setVisibility(View.GONE);
					phone_hint.setVisibility(View.GONE);
				} else {
					clear.setVisibility(View.VISIBLE);
					phone_hint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		myAccount.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Focusability is restored on touch because a successful response sets this field
				// unfocusable; returning false lets normal touch handling go on.
				myAccount.setFocusable(true);
				myAccount.setFocusableInTouchMode(true);
				myAccount.requestFocus();
				myAccount.findFocus();
				return false;
			}
		});

		code.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				code.setFocusable(true);
				code.setFocusableInTouchMode(true);
				code.requestFocus();
				code.findFocus();
				return false;
			}
		});
		// 验证码
		code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (code.getText().length() == 0) {
					// INVISIBLE keeps the label's layout space, unlike the GONE used for
					// phone_hint.
					code_hint.setVisibility(View.INVISIBLE);
				} else {
					code_hint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		initClickView();
	}

	private void initClickView() {
		SIMCardInfo siminfo = new SIMCardInfo(this);
		String phonenumber = siminfo.getNativePhoneNumber();
		if (phonenumber != null && !"".equals(phonenumber)) {
			// substring(3) drops the first three characters, so "+8613800000000" becomes
			// "13800000000".
			if (phonenumber.contains("+86")) {
				phonenumber = phonenumber.substring(3);
			}
			myAccount.setText(phonenumber);
			myAccount.setSelection(phonenumber.length());
		}
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields only need to be non-empty; their format is not checked before the
				// request.
				if (!"".equals(myAccount.getText().toString())
						&& !"".equals(code.getText().toString())) {
					loginReq(myAccount.getText().toString(), code.getText()
							.toString());
				} else {
					showToast("手机号和验证不能为空");
				}

			}
		});
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which hides the clear icon and label
				// again.
				myAccount.setText("");
				myAccount.setHint("手机号");
			}
		});

		backView = (ImageView) findViewById(R.id.back);
		findViewById(R.id.useragreement).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginActivity.this,
								UseragreementActivity.class);
						startActivity(intent);
					}
				});

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取验证码
		getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myAccount.getText() != null
						&& !"".equals(myAccount.getText().toString())) {
					getCodeReq(myAccount.getText().toString());
				} else {
					showToast("手机号不能为空");
				}
			}

		});
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myAccount.getWindowToken(), 0);
	}

	/**
	 * Static so that it holds no implicit reference to the activity; every access goes through the
	 * weak reference and is skipped once the activity has been collected.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<LoginActivity> mActivity;

		public MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final LoginActivity activity = mActivity.get();
			if (activity != null) {
				// Any message other than MSG_RECEIVED_CODE counts as a countdown tick; startTimer
				// sends what 0.
				if (msg.what == MSG_RECEIVED_CODE) {
					String codenum = (String) msg.obj;
					// A non-empty code is written to the field and submitted at once with the
					// current phone number.
					if (!"".equals(codenum)) {
						activity.code.setText(codenum);
						activity.loginReq(
								activity.myAccount.getText().toString(),
								codenum);
					}
				} else {
					// After 15 ticks num is 45, so the button reads "45s" and is grey and
					// unclickable; from the 60th tick num is 0 or less and the button is restored.
					// The timer keeps running, so later ticks reapply the restored state.
					int num = 60 - activity.time;
					if (num > 0) {
						activity.getcode.setText(num + "s");
						activity.getcode
								.setBackgroundResource(R.drawable.shape_cicle_gray);
						activity.getcode.setClickable(false);
					} else {
						activity.getcode.setText("获取验证码");
						activity.getcode
								.setBackgroundResource(R.drawable.shape_cicle_bt);
						activity.getcode.setClickable(true);
					}
				}
			}
		}
	}

	private void startTimer() {
		// Restarting cancels the earlier timer and resets the count. On the first call time still
		// holds its initial 0.
		if (timer != null) {
			time = 0;
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time++;
				handler.sendEmptyMessage(0);
			}
		}, 1000, 1000);

	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 *            手机号
	 */

	public void getCodeReq(final String phone) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// If encoding throws, "mobile" is left out of the map and the request is still sent.
			map.put("mobile", AppUtils.DESencode(phone));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtils.checkNetWork(this)) {
			HttpCollection.requestDataforPost(this, LemoApiURL.GET_CODE, map,
					listenerlogin(phone, ""), new MyErrorListener(this));
		} else {
			showToast("网络不给力,请检查网络设置");
		}

	}

	/**
	 * 登录请求
	 * 
	 * @param mobile
	 *            手机号
	 * @param pwd
	 *            验证码
	 */
	public void loginReq(final String mobile, final String pwd) {
		String URL = "";
		if (from != null && "modif".equals(from)) {
			URL = LemoApiURL.MEMBER_MOBILE;
		} else {
			URL = LemoApiURL.LOGIN;
		}
		// The loading view is hidden again by the response listener, the error listener or the
		// no-network branch.
		gif.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		// Here the number goes unencoded and the code is DES-encoded, while getCodeReq encodes the
		// number.
		map.put("mobile", mobile);
		try {
			map.put("code", AppUtils.DESencode(pwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtils.checkNetWork(this)) {
			HttpCollection.requestDataforPost(this, URL, map,
					listenerlogin(mobile, pwd), new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showToast("请求失败，请检查网络设置");
							gif.setVisibility(View.GONE);
						}
					});
		} else {
			showToast("网络不给力,请检查网络设置");
			gif.setVisibility(View.GONE);
		}
	}

	/**
	 * One handler serves both requests: an empty pwd means a code request, anything else a login.
	 * A non-zero result code shows the server message in newuser.
	 */
	private Response.Listener<String> listenerlogin(final String mobile, final String pwd) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Result<User> result = new Gson().fromJson(response,
							new TypeToken<Result<User>>() {
							}.getType());
					if (result.code == 0) {
						// Locking the phone field after success keeps the number the code was sent
						// to from being edited.
						myAccount.setFocusable(false);
						code.setFocusable(true);
						// 空验证码表示这是获取验证码的请求
						if ("".equals(pwd)) {
							showToast("验证码已发送");
							code.setEnabled(true);
							startTimer();
						} else {
							User user = result.data;
							// The stored user takes its mobile from the number the user submitted.
							user.mobile = mobile;
							// The user record and its auth token are saved before syncData builds
							// its request.
							UserDB.newInstance(getBaseContext()).add(user);
							SharedPreferencesUtils.saveString(LoginActivity.this,"auth",user.auth);
							syncData();
						}
					} else {
						newuser.setText(result.msg);
					}
					gif.setVisibility(View.GONE);
				} catch (JsonSyntaxException e) {
					showToast("结果解析错误");
				}
			}
		};
	}

	/**
	 * Each pair of lists is comma-joined with a trailing comma, index by index. Articles 5 and 9,
	 * with only 9 collected, give ids "5,9," and times of 5's publish time then 9's collect time.
	 * A product without a collect time sends "0". Empty tables send empty strings.
	 */
	public void syncData() {
		String articleids = "";
		String articletime = "";
		String wantids = "";
		String wanttime = "";
		List<News> news = NewsDB.newInstance(this).getAll();
		for (int i = 0; i < news.size(); i++) {
			articleids += news.get(i).article_id + ",";
			if (news.get(i).collect_time == null) {
				articletime += news.get(i).article_publish_time + ",";
			} else {
				articletime += news.get(i).collect_time + ",";
			}
		}
		List<Product> goods = ProductDB.newInstance(this).getAll();
		for (int i = 0; i < goods.size(); i++) {
			wantids += goods.get(i).goods_id + ",";
			if (goods.get(i).goods_collect_time == null) {
				wanttime += "0,";
			} else {
				wanttime += goods.get(i).goods_collect_time + ",";
			}
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("auth", getUser_2().auth);
		map.put("articleids", articleids);
		map.put("articletime", articletime);
		map.put("wantids", wantids);
		map.put("wanttime", wanttime);

		// Both outcomes set result 12 and finish, so the caller gets the same code whether or not
		// the sync succeeded.
		HttpCollection.requestDataforPost(this, LemoApiURL.SYNCDATA, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showToast("同步成功！");
						setResult(12);
						gif.setVisibility(View.GONE);
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("同步失败！");
						setResult(12);
						gif.setVisibility(View.GONE);
						finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking; each start here is paired with the end call in onPause.
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering the observer, dropping queued messages and cancelling the timer stops any
		// callbacks from reaching the destroyed screen.
		getContentResolver().unregisterContentObserver(mObserver);
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
	}
}
