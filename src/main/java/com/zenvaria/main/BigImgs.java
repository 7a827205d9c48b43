/*
 * Shows a swipeable gallery of product images. The comma-separated "urls" extra is split, and each
 * piece is added to the WorkSpace as an image. When there is more than one image, the Dian view is
 * initialised with the count and driven by the workspace's scroll-complete events. The title
 * fragment is placed after the views are set up.
 */
package com.zenvaria.main;

import android.os.Bundle;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.frg.TitleFrg;
import com.zenvaria.view.Dian;
import com.zenvaria.view.WorkSpace;
import com.yy.event.OnScrollCompleteListener;
import com.yy.event.ScrollEvent;

public class BigImgs extends LemoActivity {

	private WorkSpace imgs;
	private Dian dian;
	private String urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_img);
		urls = getIntent().getStringExtra("urls");

		init();

		TitleFrg titleFrg = TitleFrg.newInstance(true, "商品大图");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.title, titleFrg).commit();
	}

	private void init() {
		findView();
		// The extra is treated as comma-separated: "a.jpg,b.jpg" gives two entries, and a string
		// with no comma gives one.
		String[] url = urls.split(",");
		for (int i = 0; i < url.length; i++) {
			imgs.addImageView(url[i]);
		}
		// With a single image, Dian is never initialised and no scroll listener is attached.
		if (url.length > 1) {
			dian.init(url.length);
			dian.select(0);
			imgs.setOnScrollCompleteLinstenner(new OnScrollCompleteListener() {
				
				@Override
				public void onScrollComplete(ScrollEvent e) {
					// Each finished scroll passes both the previous and the current screen index,
					// so Dian can move its selection from one to the other.
					dian.change(e.lastScreen, e.curScreen);
				}
			});
		}
	}

	private void findView() {
		imgs = (WorkSpace) findViewById(R.id.imgs);
		dian = (Dian) findViewById(R.id.dian);
	}

}
