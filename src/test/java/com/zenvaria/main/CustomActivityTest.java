/*
 * Tests the CustomActivity feedback screen: hot tags fetched from the stub server, pictures picked
 * from the phone's media index, and the multipart submit. HostMedia is registered as the media
 * content provider and answers each query by walking external storage for jpg and png files. The
 * @Before method mounts storage, resets HostMedia's read flag and clears PictureAdapter's static
 * selection, which would otherwise carry over between tests. picture writes image files for
 * HostMedia to list; fill and text set and read the screen's fields; submit sends one feedback and
 * returns the toast that answers it.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.JobTestBase;
import com.zenvaria.adapter.PictureAdapter;
import com.zenvaria.stub.StubServer;
import com.zenvaria.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Feedback: hot tags, pictures from the phone, and the multipart submit. */
public class CustomActivityTest extends JobTestBase {

	/**
	 * The tags the stub server sends, in order; tests wait until the tag layout shows exactly this
	 * list.
	 */
	private static final List<String> SERVER_TAGS = Arrays.asList("价格不准", "商品太少", "加载太慢", "闪退", "界面建议", "其他");

	/** The phone's media index as the host keeps it: every picture under its external storage. */
	public static class HostMedia extends ContentProvider {
		/**
		 * Volatile because it is set when the app closes the cursor, possibly on another thread,
		 * and read by the test's wait.
		 */
		static volatile boolean read;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE }) {
				@Override
				public void close() {
					super.close();
					read = true;
				}
			};
			// Breadth-first walk: subdirectories are appended to dirs while it is iterated by
			// index, so each is visited after its parent.
			List<File> dirs = new ArrayList<File>(Arrays.asList(Environment.getExternalStorageDirectory()));
			for (int i = 0; i < dirs.size(); i++) {
				for (File f : dirs.get(i).listFiles()) {
					if (f.isDirectory()) {
						dirs.add(f);
					} else if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png")) {
						// Ids count up from 1 in the order files are found; the MIME type follows
						// the extension.
						rows.addRow(new Object[] { rows.getCount() + 1, f.getAbsolutePath(),
								f.getName().endsWith(".jpg") ? "image/jpeg" : "image/png" });
					}
				}
			}
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void hostMedia() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HostMedia.read = false;
		PictureAdapter.mSelectedImage.clear();
		// "media" is MediaStore's authority, so the app's MediaStore queries reach HostMedia.
		Robolectric.setupContentProvider(HostMedia.class, "media");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the pictures decoded as on a phone
	public void sendsTaggedFeedbackWithUpToFivePictures() throws Exception {
		// Six pictures in one folder and one in another, so the folder with the most holds six.
		for (int i = 0; i < 6; i++) {
			picture("DCIM/Camera/IMG_" + i + ".jpg");
		}
		picture("Pictures/Screenshots/shot.png");
		final CustomActivity custom = start(CustomActivity.class);
		final ViewGroup tags = (ViewGroup) custom.findViewById(R.id.fl_custom);
		waitUntil("the server's tags", () -> SERVER_TAGS.equals(visibleTexts(tags)));
		assertEquals("价格不准, 商品太少, 加载太慢, 闪退, 界面建议, 其他",
				SharedPreferencesUtils.getString(app, "hotback", null));
		// Tag 1 ends deselected; tags 3 and 5 stay selected, and the content sent below puts tag
		// 5's label before tag 3's.
		tags.getChildAt(1).performClick();   // toggled on and off again
		tags.getChildAt(1).performClick();
		tags.getChildAt(3).performClick();
		tags.getChildAt(5).performClick();

		waitUntil("the phone's pictures", () -> HostMedia.read);
		custom.findViewById(R.id.select_picture).performClick();
		RecyclerView strip = (RecyclerView) custom.findViewById(R.id.recycler_view);
		assertEquals("the folder with the most", 6, strip.getAdapter().getItemCount());
		for (int i = 0; i < 6; i++) {
			// Scrolling and idling bind the cell, since findViewHolderForAdapterPosition returns
			// null for a position that has no bound holder.
			strip.scrollToPosition(i);
			idle(50);
			View cell = strip.findViewHolderForAdapterPosition(i).itemView;
			assertNotNull("picture " + i, ((ImageView) cell.findViewById(R.id.iv_picture)).getDrawable());
			// All six cells are tapped, but only five are kept in the selection.
			cell.performClick();
		}
		assertEquals(5, PictureAdapter.mSelectedImage.size());

		fill(custom, "图片太暗", "12345678");
		// The count before the submit lets the new feedback be found by its index.
		final int before = server.feedbacks().size();
		custom.findViewById(R.id.custom_upload).performClick();
		assertEquals(View.VISIBLE, custom.findViewById(R.id.rl_progress).getVisibility());
		// The content field is cleared as soon as the upload starts.
		assertEquals("", text(custom, R.id.fb_send_content));
		waitUntil("the answer", () -> "提交成功，感谢你的反馈".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.Feedback sent = server.feedbacks().get(before);
		assertEquals("[其他][闪退]图片太暗", sent.content);
		assertEquals("12345678", sent.contact);
		// The five pictures are sent as parts file0 to file4, in that order.
		assertEquals(Arrays.asList("file0", "file1", "file2", "file3", "file4"), new ArrayList<String>(sent.files.keySet()));
		assertTrue(sent.files.get("file4").length > 0);
		waitUntil("the progress ring gone", () -> custom.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
		// A successful submit empties the shared selection.
		assertEquals(0, PictureAdapter.mSelectedImage.size());
	}

	@Test
	public void withoutContentContactOrPicturesItSaysWhatIsMissing() throws Exception {
		int before = server.feedbacks().size();
		CustomActivity custom = start(CustomActivity.class);
		// An empty contact stops the submit locally; the count is checked after idling to show
		// that no request went out.
		fill(custom, "太卡了", "");
		custom.findViewById(R.id.custom_upload).performClick();
		assertEquals("请输入反馈内容、正确的联系方式", ShadowToast.getTextOfLatestToast());
		idle(500);
		assertEquals(before, server.feedbacks().size());

		waitUntil("the phone's pictures", () -> HostMedia.read);
		custom.findViewById(R.id.select_picture).performClick();
		// No pictures were written in this test, so the scan finds none.
		assertEquals("擦，一张图片没扫描到", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedFeedbackSaysTheNetworkFailedAndCanBeSentAgain() throws Exception {
		CustomActivity custom = start(CustomActivity.class);
		// Blank content makes the server answer code 1, and the app reports that as a network
		// failure; the second submit shows the screen can still send afterwards.
		assertEquals("网络连接异常,请检查您的网络", submit(custom, "   "));   // the server answers code 1
		assertEquals("提交成功，感谢你的反馈", submit(custom, "好用"));
		// Waits until no thread runs code from a CustomActivity inner class, so upload threads do
		// not carry into the next test.
		waitUntil("the upload threads ended", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.toString(stack).contains("CustomActivity$")));
	}

	private static String submit(CustomActivity custom, String content) throws Exception {
		// Clearing toasts makes the wait below see only this submit's answer.
		ShadowToast.reset();
		fill(custom, content, "12345678");
		custom.findViewById(R.id.custom_upload).performClick();
		waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	@Config(qualifiers = "w160dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)   // tags as wide as their text
	public void moreThanThreeLinesOfTagsFold() throws Exception {
		// The 160dp width pushes the six tags onto enough lines for the fold control to appear.
		CustomActivity custom = start(CustomActivity.class);
		final ViewGroup tags = (ViewGroup) custom.findViewById(R.id.fl_custom);
		waitUntil("the server's tags", () -> SERVER_TAGS.equals(visibleTexts(tags)));
		idle(100);
		View fold = custom.findViewById(R.id.fl_expend);
		assertEquals(View.VISIBLE, fold.getVisibility());
		// Each tap toggles the fold, and its label switches between the expand and collapse texts.
		fold.performClick();
		assertEquals("展开", text(custom, R.id.tv_expend));
		fold.performClick();
		assertEquals("收起", text(custom, R.id.tv_expend));
	}

	private static void fill(CustomActivity custom, String content, String contact) {
		((EditText) custom.findViewById(R.id.fb_send_content)).setText(content);
		((EditText) custom.findViewById(R.id.fb_send_qq)).setText(contact);
	}

	private static String text(CustomActivity custom, int id) {
		return ((TextView) custom.findViewById(id)).getText().toString();
	}

	/** A photo saved on the phone. */
	private static void picture(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		// The last three letters of the path pick the ImageIO format; a blank 64x48 RGB image is
		// enough for the app to decode.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), path.substring(path.length() - 3).replace("jpg", "jpeg"), file);
	}
}
