/*
 * Inflates good_list and, in one transaction, puts a TitleFrg in R.id.title and a SearchListFrg in
 * R.id.content; the activity keeps no state of its own.
 */
package com.zenvaria.main;

import android.os.Bundle;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.frg.SearchListFrg;
import com.zenvaria.frg.TitleFrg;

public class SearchGoodListActivity extends LemoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_list);

		TitleFrg titleFrg = TitleFrg.newInstance(true, "搜索");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.title, titleFrg)
				.replace(R.id.content, new SearchListFrg())
				.commit();
	}

}
