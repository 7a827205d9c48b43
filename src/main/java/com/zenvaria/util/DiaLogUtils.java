package com.zenvaria.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvaria.bean.Product;
import com.zenvaria.main.R;
import com.zenvaria.view.MySeekBar;

/**
 * The wished-price dialog: a slider from 0 to the goods price and a price-drop alert switch.
 * The chosen values are in want_price and ismsg (1 alert on, 0 off).
 */
public class DiaLogUtils extends Dialog {

	public float want_price;
	public int ismsg;

	private TextView priceView;
	private MySeekBar seekBar;
	private CheckBox msgBox;
	private Button confirm, cancel;

	public DiaLogUtils(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_want_price);
		priceView = (TextView) findViewById(R.id.dwp_price);
		seekBar = (MySeekBar) findViewById(R.id.dwp_seekbar);
		msgBox = (CheckBox) findViewById(R.id.dwp_msg);
		confirm = (Button) findViewById(R.id.dwp_confirm);
		cancel = (Button) findViewById(R.id.dwp_cancel);

		// the slider counts in fen (0.01 yuan)
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				want_price = progress / 100f;
				priceView.setText("￥" + want_price);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		msgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ismsg = isChecked ? 1 : 0;
			}
		});
	}

	public static DiaLogUtils createDialog(Context context) {
		return new DiaLogUtils(context);
	}

	/**
	 * @param product    the goods the price is for
	 * @param goodsPrice the slider's maximum
	 * @param wantPrice  the starting price
	 * @param ismsg      1 when the price-drop alert is on
	 */
	public void setPrice(Product product, float goodsPrice, float wantPrice, int ismsg) {
		seekBar.setMax(Math.round(goodsPrice * 100));
		seekBar.setProgress(Math.round(wantPrice * 100));
		// the given price, not its rounded slider position
		want_price = wantPrice;
		priceView.setText("￥" + want_price);
		this.ismsg = ismsg;
		msgBox.setChecked(ismsg == 1);
	}

	public void setConfirmClick(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	public void setCancelClick(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}
}
