package com.zenvaria.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.JobTestBase;

/** What the goods detail tests share: opening the detail as a grid cell does, its pages, a signed-in user. */
public abstract class GoodDetailTestBase extends JobTestBase {

	/** Starts the detail as GoodsAdapter's cells do and waits for the product to be shown. */
	protected GoodDetailActivity open(int goodsId) throws Exception {
		Intent intent = new Intent(app, GoodDetailActivity.class);
		intent.putExtra("goods_id", goodsId);
		final GoodDetailActivity a = start(GoodDetailActivity.class, intent);
		waitUntil("the product", () -> a.getIntent().getSerializableExtra("product") != null);
		idle(100);
		return a;
	}

	/** The page fragment of that class in the detail's pager. */
	protected static <T extends Fragment> T page(GoodDetailActivity a, Class<T> cls) {
		for (Fragment f : a.frg.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The first shown view under root whose text is text. */
	protected static TextView text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
				&& root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = text(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
