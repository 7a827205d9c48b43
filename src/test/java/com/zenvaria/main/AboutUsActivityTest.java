/*
 * Starts AboutUsActivity, checks its version text, then taps the channel view: six taps show no
 * toast, and the seventh shows the channel name.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.zenvaria.JobTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job: about us — the version, and the channel after more than five taps. */
public class AboutUsActivityTest extends JobTestBase {

	@Test
	public void showsTheVersionAndTheChannelAfterMoreThanFiveTaps() {
		AboutUsActivity about = start(AboutUsActivity.class);
		assertEquals("版本号：2.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		View channel = about.findViewById(R.id.checkchanel);
		for (int i = 0; i < 6; i++) {
			channel.performClick();
		}
		// null means no toast has been shown yet in this test.
		assertNull(ShadowToast.getTextOfLatestToast());
		channel.performClick();
		assertEquals("official", ShadowToast.getTextOfLatestToast());
	}
}
