/*
 * Drives the avatar change from the profile screen through picking, cropping and uploading,
 * against the test server. pick clicks the avatar on CenterInfo, answers the gallery request with
 * a 300x200 red PNG, and follows CenterInfo into UploadImgActivity. It also keeps the request
 * CenterInfo started, so a test can later hand the upload's result back to it. Colour checks allow
 * small rounding but need strong red with little green or blue.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zenvaria.JobTestBase;
import com.zenvaria.bean.User;
import com.zenvaria.db.UserDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** Job: change the avatar — pick an image, crop it square, upload it to AVATAR. */
public class UploadImgActivityTest extends JobTestBase {
	/**
	 * The crop and upload request CenterInfo started after the gallery result; it is read by peek,
	 * which leaves it queued for follow.
	 */
	private Intent asked;

	/** Picks a 300x200 red picture in the gallery, as the gallery hands it back to CenterInfo. */
	private UploadImgActivity pick(CenterInfo center) throws Exception {
		center.findViewById(R.id.headimg).performClick();
		// The toast comes first, so a click that never reached the gallery code fails here.
		assertEquals("打开相册读取照片...", ShadowToast.getTextOfLatestToast());
		Intent gallery = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		File picture = new File(app.getCacheDir(), "picked.png");
		Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Delivers the picked file as the gallery's answer to CenterInfo's own request, which
		// makes CenterInfo start the crop and upload step.
		shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		asked = shadowOf(center).peekNextStartedActivity();
		return follow(center, UploadImgActivity.class);
	}

	private static boolean red(int rgb) {
		// The mask keeps the top four bits of each channel and drops alpha, so pure red 0xFFFF0000
		// gives 0xf00000; red must be at least 0xf0, and green and blue below 0x10.
		return (rgb & 0xf0f0f0) == 0xf00000;
	}

	private static boolean red(Bitmap b) {
		return red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
	}

	@Test
	public void theCroppedSquareBecomesTheAvatar() throws Exception {
		member("13900000001");
		CenterInfo center = start(CenterInfo.class);
		final UploadImgActivity upload = pick(center);
		upload.findViewById(R.id.upload).performClick();
		waitUntil("the upload", upload::isFinishing);
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		String avatar = (String) server.user("13900000001").get("avatar");
		assertEquals(avatar, UserDB.user.avatar);
		BufferedImage sent = ImageIO.read(new URL(avatar));
		// The 300x200 picture comes back square, so the crop happened before the upload.
		assertEquals(sent.getWidth(), sent.getHeight());
		assertTrue(red(sent.getRGB(sent.getWidth() / 2, sent.getHeight() / 2)));

		// Returns the upload's result code to CenterInfo for the saved request, without data, as
		// the platform would after the upload finishes.
		shadowOf(center).receiveResult(asked, shadowOf(upload).getResultCode(), null);
		final ImageView head = (ImageView) center.findViewById(R.id.headimg_iv);
		waitUntil("the new avatar on the profile", () -> head.getDrawable() instanceof BitmapDrawable
				&& red(((BitmapDrawable) head.getDrawable()).getBitmap()));
	}

	@Test
	public void aRefusedUploadSaysSoAndStays() throws Exception {
		User stale = new User();
		// The server refuses this auth value, so the upload fails and the activity must stay open.
		stale.auth = "no-longer-valid";
		UserDB.newInstance(app).add(stale);
		final UploadImgActivity upload = pick(start(CenterInfo.class));
		upload.findViewById(R.id.upload).performClick();
		waitUntil("the answer", () -> "头像修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(upload.isFinishing());
	}
}
