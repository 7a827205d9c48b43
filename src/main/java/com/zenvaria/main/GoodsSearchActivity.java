/*
 * Runs a goods search screen built around an input field, a clear icon and a button. The button's
 * Boolean tag switches between cancel mode, which finishes the screen, and search mode. Submitting
 * a non-blank, trimmed keyword from the button or the keyboard search action stores it in the
 * intent and posts a Keyword on the bus. GoodsSearchListBaseFrg shows the results. The loading gif
 * stays visible until a GifView event arrives.
 */
package com.zenvaria.main;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvaria.app.BUS;
import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.Keyword;
import com.zenvaria.frg.GoodsSearchListBaseFrg;
import com.zenvaria.util.AppUtils;
import com.zenvaria.view.GifView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

public class GoodsSearchActivity extends LemoActivity {

	private EditText et;

	private View iv_clear;

	private TextView search_bt;

	public View gif;

	@Override
	protected int setLayout() {
		return R.layout.good_search_list;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		gif = findViewById(R.id.load_gif);
		gif.setVisibility(View.VISIBLE);
		search_bt = (TextView) findViewById(R.id.search_bt);
		search_bt.setTag(true);// 与布局中的"取消"一致
		et = (EditText) findViewById(R.id.search_et);
		iv_clear = findViewById(R.id.iv_clear);
		// Stays null when no keyword extra was passed.
		String word = null;
		// A missing keyword extra makes toString throw a NullPointerException, which is caught
		// here. Both click listeners are installed before that line, so they still work.
		try {
			iv_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et.setText(null);
					search_bt.setText("取消");
					search_bt.setTag(true);
					iv_clear.setVisibility(View.GONE);
				}
			});
			search_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Boolean tag starts in cancel mode and is switched by the clear button,
					// the keyword branch or the text watcher.
					if ((Boolean) search_bt.getTag()) {
						finish();
					} else {
						String keyword = et.getText().toString().trim();
						// A blank keyword after trimming posts nothing.
						if (keyword.equals("")) {
						} else {
							getIntent().putExtra("keyword", keyword);
							BUS.getBus().post(new Keyword(keyword));
						}
					}
					// The keyboard is closed in both branches, including just before finish.
					AppUtils.closeKeybord(search_bt, getApplicationContext());
				}
			});
			word = getIntent().getStringExtra("keyword").toString();
			et.setText(word);
			// The text watcher is added later, so this prefilled text does not fire it, and search
			// mode has to be set here by hand.
			if (!TextUtils.isEmpty(word)) {
				search_bt.setText("搜索");
				search_bt.setTag(false);
				iv_clear.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (word != null) {
			// Puts the cursor after the prefilled keyword.
			et.setSelection(word.length());
		}
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(et.getText().toString())) {
					iv_clear.setVisibility(View.VISIBLE);
					search_bt.setText("搜索");
					search_bt.setTag(false);
				} else {
					iv_clear.setVisibility(View.GONE);
					search_bt.setText("取消");
					search_bt.setTag(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et.setOnEditorActionListener(new MyEditorActionListener());
		getSupportFragmentManager().beginTransaction().replace(R.id.content, new GoodsSearchListBaseFrg()).commit();
	}

	public class MyEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isSearch = false;
			// Only the search action is consumed, even when the keyword is blank; other actions
			// return false and get default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				isSearch = true;
				String keyword = et.getText().toString().trim();
				if (keyword.equals("")) {
				} else {
					getIntent().putExtra("keyword", keyword);
					BUS.getBus().post(new Keyword(keyword));
					// The keyboard closes only when a keyword was actually posted.
					AppUtils.closeKeybord(v, getApplicationContext());
				}
			}
			return isSearch;
		}
	}

	@Subscribe
	public void hidGifView(GifView gifView) {
		if (gif.getVisibility() == View.VISIBLE)
			gif.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GoodsSearchActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoodsSearchActivity");
		MobclickAgent.onPause(this);
	}
}
