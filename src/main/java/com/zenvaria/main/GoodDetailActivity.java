/*
 * Shows one product's detail screen. It sends the intent's goods_id, plus the user's auth when one
 * is available, to the goods-detail endpoint. It parses the JSON reply into a Result<Product>,
 * fills the price and buy bar, and posts the product on the shared bus. Bus subscriptions let
 * other components hide the buy button or toggle the product in the local favourites store. A
 * result of 12 for request 10 fetches the product again, and destroy posts a blank Product.
 */
package com.zenvaria.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.app.BUS;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.Product;
import com.zenvaria.bean.Result;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.ProductDB;
import com.zenvaria.frg.GoodDetailFrg;
import com.zenvaria.frg.TitleFrg;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class GoodDetailActivity extends LemoActivity {
	public GoodDetailFrg frg;
	private View gif;
	/**
	 * Static, so every instance shares it, and it holds the layout of the most recently
	 * initialised screen.
	 */
	public static RelativeLayout gd_base_re;
	private Product product;
	/**
	 * Each response overwrites it, whether or not it carries data.
	 */
	Result<Product> result;
	/**
	 * Comes from the goods_id extra, and is 0 when that extra is absent; 0 is still sent to the
	 * server.
	 */
	private int id;
	private Button btn_buy;
	private TextView tv_price;
	private View buy_layout;
	private ProgressDialog dialog;
	public static class HideEvent {
		/**
		 * Holds a View visibility constant such as View.GONE, which hide() applies to the buy
		 * button as is.
		 */
		public int visible;
	}

	@Subscribe
	public void hide(HideEvent event) {
		btn_buy.setVisibility(event.visible);
	}

	private void updateProduct() {
		Map<String, String> map = new HashMap<String, String>();
		// Sent as decimal text, so 42 becomes "42".
		map.put("goods_id", id + "");
		if (getUser_2() != null) {
			map.put("auth", getUser_2().auth);
		}
		// Either outcome hides the loading gif: success goes to updateListener and failure to
		// errorListener.
		HttpCollection.requestDataforPost(GoodDetailActivity.this, LemoApiURL.APPURL_GOODS_DETAIL, map,
				updateListener(), errorListener());

	}

	final private Response.Listener<String> compareListener() {
		return new Response.Listener<String>() {
			public void onResponse(String response) {
				gif.setVisibility(View.GONE);
				try {
					// The anonymous TypeToken subclass keeps the generic type, so Gson builds a
					// Product inside the Result rather than a map.
					result = new Gson().fromJson(response, new TypeToken<Result<Product>>() {
					}.getType());
					// A null result or null data leaves the previous product and views unchanged.
					if (result != null && result.data != null) {
						product = result.data;
						setView(product);

						BUS.getBus().post(product);
					}
					// Runs outside the data check, so after an empty reply the intent keeps the
					// earlier product, or null on the first load.
					getIntent().putExtra("product", product);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

			}
		};
	}

	final private Response.Listener<String> updateListener() {
		return new Response.Listener<String>() {
			public void onResponse(String response) {
				gif.setVisibility(View.GONE);
				try {
					result = new Gson().fromJson(response, new TypeToken<Result<Product>>() {
					}.getType());
					// A null result or null data leaves the previous product and views unchanged.
					if (result != null && result.data != null) {
						product = result.data;
						setView(product);

						BUS.getBus().post(product);
					}
					// Runs outside the data check, so the intent always holds the latest non-empty
					// product seen, or null.
					getIntent().putExtra("product", product);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				gif.setVisibility(View.GONE);
				Toast.makeText(GoodDetailActivity.this, "网络连接异常,请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		};
	}

	protected void setView(Product data) {
		// Without tbk data the buy bar is hidden and the button keeps any earlier listener.
		if (data.tbk == null) {
			buy_layout.setVisibility(View.GONE);
		} else {
			buy_layout.setVisibility(View.VISIBLE);
			final double price = data.tbk.price;
			final String url = data.tbk.url;
			// Plain double concatenation, so 19.9 shows as "￥19.9" and 20 as "￥20.0".
			tv_price.setText("￥" + price);
			// Each refresh replaces the listener, so the button always opens the latest url and
			// product.
			btn_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodDetailActivity.this, WebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("product", data);
					startActivity(intent);
				}
			});
		}
	}

	@Subscribe
	public void add(TitleFrg.TitieButton button) {
		// Acts only on the title button whose text is 收藏, and only after a product has loaded.
		if (button.title.equals("收藏") && this.product != null) {
			boolean isInsert = ProductDB.newInstance(getBaseContext()).add(this.product);
			if (isInsert) {
				Toast.makeText(getBaseContext(), "收藏成功", 2000).show();
				button.view.setSelected(true);
			} else {
				boolean isDelete = ProductDB.newInstance(getBaseContext()).delete(product.goods_id);
				if (isDelete) {
					button.view.setSelected(false);
					Toast.makeText(getBaseContext(), "收藏失败", 2000).show();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected int setLayout() {
		return R.layout.good_detail_two;
	}

	@Override
	protected void initData() {
		updateProduct();
	}

	@Override
	protected void initView() {
		getWindow().setBackgroundDrawable(new BitmapDrawable());

		// Falls back to 0 when the goods_id extra is missing.
		id = getIntent().getIntExtra("goods_id", 0);
		ProductDB.newInstance(getBaseContext()).isExist(id);
		gif = findViewById(R.id.load_gif);
		gif.setVisibility(View.VISIBLE);
		buy_layout = findViewById(R.id.buy_layout);
		tv_price = (TextView) findViewById(R.id.price);
		btn_buy = (Button) findViewById(R.id.buy);
		frg = new GoodDetailFrg();
		getSupportFragmentManager().beginTransaction().replace(R.id.content, frg).commit();
		gd_base_re = (RelativeLayout) findViewById(R.id.gd_base_re);
		// Setting a click listener makes the layout clickable, so it consumes taps instead of
		// letting them pass to views beneath it.
		gd_base_re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GoodDetailActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoodDetailActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Set only in onDestroy.
	 */
	public boolean isRecycle;

	@Override
	protected void onDestroy() {
		isRecycle = true;
		// frg is created in initView, so only its pager can be null here.
		if (frg.viewPager != null)
			frg.viewPager.canMoveView = null;
		// Posts an empty Product so bus subscribers are left with a blank product after this
		// screen closes.
		BUS.getBus().post(new Product());
		super.onDestroy();
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 with result 12 triggers a reload; super still receives every
		// result.
		if (requestCode == 10 && resultCode == 12) {
			updateProduct();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
