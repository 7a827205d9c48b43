/*
 * Collects user feedback (free text, a contact field, optional tag chips and optional pictures)
 * and uploads it as one multipart POST. initView binds the views and starts a background scan of
 * external-storage images that picks the folder holding the most pictures. initData shows cached
 * or default tags, then replaces them with the server's list when it differs. On upload the
 * selected tags are prepended to the text and the chosen pictures compressed. A worker thread runs
 * sendPost, byte counts go to mHandler for the progress ring, and the server's code goes to
 * mHandler2. isFinish, isLoading and uploadLength are shared between that worker and the UI
 * thread.
 */
package com.zenvaria.main;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvaria.adapter.PictureAdapter;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyApp;
import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.ImageFloder;
import com.zenvaria.core.CustomMultiPartEntity;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.util.CompressPicture;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.SharedPreferencesUtils;
import com.zenvaria.view.FlowLayout;
import com.zenvaria.view.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivity extends LemoActivity implements View.OnClickListener {
	private RecyclerView recyclerView;
	private PictureAdapter mAdapter;
	private List<String> mImgs;
	private File mImgDir;
	private Context mContext;
	public static final int MAX_SEL_ENABLE = 5;// 最多选择的张数
	/**
	 * Gates the upload button: cleared when a submission starts and set back to true by mHandler2
	 * after any result message.
	 */
	private boolean isFinish = true;
	private File tmpFile;
	private String tmpPath;
	/**
	 * Written both by getTmpFile, as a rotating file-name suffix, and by the flow layout callback,
	 * as the number of extra tag lines.
	 */
	int count;
	/**
	 * 临时的辅助类，用于防止同一个文件夹的多次扫描
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	/**
	 * 扫描拿到所有的图片文件夹
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	/**
	 * Set by the upload thread before sending and cleared by mHandler2, so a second PostFile
	 * thread does nothing while one is pending.
	 */
	private boolean isLoading;
	private ImageView iv_select;
	private View fl_expend;
	private TextView tv_expend;
	private EditText inputEdit;
	private EditText inputEdit_qq;
	private RoundProgressBar rp;
	private View gif;
	/**
	 * Total multipart size in bytes, set by sendPost; mHandler compares each transferred count
	 * against it.
	 */
	private long uploadLength;
	private View rl_progress;
	private Toast mToast;
	private View custom_upload;
	private ImageView custom_back;
	private ImageView iv_expend;
	int totalCount = 0;
	private LinearLayout bot_linearLayout;
	private FlowLayout fl;
	/**
	 * Becomes true once data2View has built the adapter, so the picture list is built at most
	 * once.
	 */
	private boolean isSetData;
	/**
	 * startY is the y of the input panel with tags collapsed (three lines shown); endY is its y
	 * when the extra lines are shown.
	 */
	private int startY;
	/**
	 * 获取图片张数最多的文件夹
	 */
	private int mPicsSize;
	private int endY;
	Rect rect;
	public final static String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";
	public final static int RESULT_PICS_OK_CODE = 202;
	public final static int REQUEST_PICS_CODE = 201;

	/**
	 * 更新上传进度
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Long) {
				rp.setProgress((Long) msg.obj);
				long obj = (Long) msg.obj;
				if (obj >= uploadLength) {
					rp.setProgress(uploadLength);
					uploadLength = 0;
					rl_progress.setVisibility(View.GONE);
					rp.setProgress(0);
				}
			}
		}
	};

	public static CustomActivity instance;

	public static CustomActivity getInstance() {
		return instance;
	}

	private List<String> hotback = new ArrayList<String>();
	private int lineHeight;

	/**
	 * Passed to the adapter as its selection listener; it ignores the selected set.
	 */
	private PictureAdapter.OnPicSelCallBack onPicSelCallBack = new PictureAdapter.OnPicSelCallBack() {
		@Override
		public void onSel(Set<String> mSelectedImage) {
		}
	};

	/**
	 * Rebuilds every chip from hotback in order. Whatever isAll is, it ends with isExpend true and
	 * the unexpend icon.
	 */
	private void initFlowLayout(boolean isAll) {
		fl.removeAllViews();
		if (!isAll) {
			isExpend = false;
			iv_expend.setImageResource(R.drawable.expend);
		}
		for (int i = 0; i < hotback.size(); i++) {
			addView(i);
		}
		iv_expend.setImageResource(R.drawable.unexpend);
		isExpend = true;
	}

	/**
	 * @param i
	 * 
	 *            动态添加热点反馈内容
	 */
	public void addView(int i) {
		final TextView tv = new TextView(this);
		tv.setTag(false);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int dip2px = DimenTool.dip2px(mContext, 13);
		lp.leftMargin = dip2px;
		lp.rightMargin = dip2px;
		lp.topMargin = dip2px;
		tv.setLayoutParams(lp);
		tv.setTextSize(14);
		tv.setText(hotback.get(i));
		tv.setBackgroundResource(R.drawable.bg_custom_fedback_no);
		int innerPadding = DimenTool.dip2px(mContext, 7);
		int innerPadding_tb = DimenTool.dip2px(mContext, 4); 
		tv.setPadding(innerPadding, innerPadding_tb, innerPadding, innerPadding_tb);
		tv.setTextColor(0xff646464);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the Boolean tag and swaps text colour and background to match.
				if ((Boolean) v.getTag()) {
					v.setTag(false);
					tv.setTextColor(0xff646464);
					tv.setBackgroundResource(R.drawable.bg_custom_fedback_no);
				} else {
					v.setTag(true);
					tv.setTextColor(0xff333333);
					tv.setBackgroundResource(R.drawable.bg_custom_fedback);
				}
			}
		});
		fl.addView(tv);
	}

	/**
	 * Falls back to the app's internal files directory when no SD card is mounted; otherwise
	 * creates the named folder under the SD path if it is not there yet.
	 */
	public static File getSDCardDir(Context context, String dir) {
		File tmpDir = null;
		PictureAdapter.FileUtils fileUtils = new PictureAdapter.FileUtils();
		if (!fileUtils.isSDCardMounted()) {
			tmpDir = context.getFilesDir();
		} else {
			if (!fileUtils.isDirectory(fileUtils.getSDPATH() + dir)) {
				fileUtils.createSDDir(dir);
			}
			tmpDir = new File(fileUtils.getSDPATH() + dir);
		}
		return tmpDir;
	}

	/**
	 * Names cycle tmp.jpg0 through tmp.jpg5: after tmp.jpg5 is handed out count becomes 6, which
	 * wraps to 0. The path is kept in tmpPath for onActivityResult.
	 */
	public File getTmpFile() {
		File sdCardDir = getSDCardDir(this, "mljia");
		if (sdCardDir != null) {
			tmpFile = new File(sdCardDir, "tmp.jpg" + count);
			if (tmpFile != null) {
				tmpPath = tmpFile.getAbsolutePath();
				count++;
				if (count > 5) {
					count = 0;
				}
				return tmpFile;
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CustomActivity.REQUEST_PICS_CODE:
				if (tmpPath != null) {
					Toast.makeText(this, tmpPath, Toast.LENGTH_SHORT).show();
					PictureAdapter.mSelectedImage.add(tmpPath);
				}
				break;
			}
		}
	}

	/**
	 * 为View绑定数据
	 */
	private void data2View() {
		if (mImgDir == null) {
			Toast.makeText(getApplicationContext(), "擦，一张图片没扫描到", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mImgs == null) {
			mImgs = new ArrayList<String>();
		}
		List<String> asList = Arrays.asList(mImgDir.list());
		for (String string : asList) {
			if (string.endsWith(".png") || string.endsWith(".jpg")) {
				mImgs.add(string);
			}
		}
		mAdapter = new PictureAdapter(getApplicationContext(), mImgs, mImgDir.getAbsolutePath());
		mAdapter.setOnPicSelCallBack(onPicSelCallBack);
		recyclerView.setAdapter(mAdapter);
		isSetData = true;
	}

	/**
	 * 使用ContentProvider读取SD卡所有图片；
	 */
	private void getImages() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String firstImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// Asks the media store for JPEG and PNG rows ordered by modification date; only
				// the file path column is used.
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
				Log.e("TAG", mCursor.getCount() + "count");
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if (path != null) {
						Log.e("TAG", path);
						if (firstImage == null) {
							firstImage = path;
						}
						File parentFile = new File(path).getParentFile();
						// A path with no parent directory cannot be grouped by folder, so it is
						// skipped.
						if (parentFile == null)
							continue;
						String dirPath = parentFile.getAbsolutePath();
						ImageFloder imageFloder = null;
						// 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）
						if (mDirPaths.contains(dirPath)) {
							continue;
						} else {
							mDirPaths.add(dirPath);
							// 初始化imageFloder
							imageFloder = new ImageFloder();
							imageFloder.setDir(dirPath);
							imageFloder.setFirstImagePath(path);
						}
						// Counts matching file names in the folder on disk, including .jpeg, so a
						// folder's count covers files beyond the single row that first named it.
						String[] pics = parentFile.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
									return true;
								return false;
							}
						});
						// list returns null when the folder cannot be read; that folder is then
						// neither counted nor kept.
						if (pics != null) {
							int picSize = pics.length;
							totalCount += picSize;
							imageFloder.setCount(picSize);
							mImageFloders.add(imageFloder);
							if (picSize > mPicsSize) {
								mPicsSize = picSize;
								mImgDir = parentFile;
							}
						}
					}
				}
				mCursor.close();
				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
			}
		}).start();
	}

	ValueAnimator animator;

	/**
	 * True while the extra tag lines are shown, i.e. the input panel sits at endY.
	 */
	boolean isExpend;

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_upload:
			// Ignored while a submission is in flight; both text fields must be non-empty to start
			// one.
			if (isFinish) {
				String content = inputEdit.getText().toString();
				String qq = inputEdit_qq.getText().toString();
				if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(qq)) {
					isFinish = false;
					Map<String, String> map = new HashMap<String, String>();
					// Each selected chip is prepended in child order, so later chips end up first:
					// with chips A and B selected and text "x", content becomes "[B][A]x".
					for (int i = 0; i < fl.getChildCount(); i++) {
						if ((Boolean) fl.getChildAt(i).getTag()) {
							String s = "[" + ((TextView) fl.getChildAt(i)).getText().toString().trim() + "]";
							content = s + content;
						}
					}
					map.put("content", content);
					map.put("contact", qq);
					map.put("token", "YOUR_FEEDBACK_TOKEN");
					List<File> fs = new ArrayList<File>();
					CompressPicture cp = new CompressPicture();
					// Each selected picture is replaced by the file returned from cutPicture
					// before it is added to the upload list.
					if (mAdapter != null && mAdapter.getFiles().size() > 0) {
						List<String> selectedImage = mAdapter.getFiles();
						// sendPost later sets uploadLength to the full multipart size. mHandler hides
						// the progress view once the transferred bytes reach it.
						uploadLength = 0;
						for (String s : selectedImage) {
							File file = cp.cutPicture(s);
							fs.add(file);
						}
					}
					// The progress view is shown and both inputs cleared before the request
					// starts, so a failed upload does not restore the typed text.
					rl_progress.setVisibility(View.VISIBLE);
					inputEdit.setText(null);
					inputEdit_qq.setText(null);
					PostFile(fs, map);
				} else {
					showToast("请输入反馈内容、正确的联系方式");
				}
			}
			break;
		// Animates the input panel's y over 500 ms between startY and endY, which the flow layout
		// callback computed; the label and icon follow isExpend.
		case R.id.fl_expend:
			 if (rect == null) {
				 rect = new Rect(bot_linearLayout.getLeft(), bot_linearLayout.getTop(), bot_linearLayout.getRight(), bot_linearLayout.getBottom());
			 }
			if (isExpend) {
				iv_expend.setImageResource(R.drawable.expend);
				isExpend = false;
				bot_linearLayout.clearAnimation();
				final ObjectAnimator oa = ObjectAnimator.ofFloat(bot_linearLayout, "y", startY);
				oa.setDuration(500);
				oa.start();
				tv_expend.setText("展开");
			} else {
				iv_expend.setImageResource(R.drawable.unexpend);
				isExpend = true;
				bot_linearLayout.clearAnimation();
				final ObjectAnimator oa = ObjectAnimator.ofFloat(bot_linearLayout, "y", endY);
				oa.setDuration(500);
				oa.start();
				tv_expend.setText("收起");
			}
			break;
		case R.id.select_picture:
		    // The first reveal builds the adapter through data2View; later taps only toggle
		    // visibility and the icon.
		    if (recyclerView.getVisibility() == View.GONE) {
		        if (!isSetData) {
		            data2View();
		        }
		        recyclerView.setVisibility(View.VISIBLE);
		        iv_select.setImageResource(R.drawable.picture_selected);
		        custom_upload.requestFocus();
		    } else {
		        recyclerView.setVisibility(View.GONE);
		        iv_select.setImageResource(R.drawable.picture_unselected);
		    }
		    break;
		default:
		    break;
		}
	}

	/**
	 * The anonymous thread uses files and map directly, so both must not be reassigned inside this
	 * method.
	 */
	private void PostFile(List<File> files, Map<String, String> map) {
		new Thread() {
			@Override
			public void run() {
				// isLoading blocks a second upload thread until mHandler2 handles the result.
				if (!isLoading) {
					isLoading = true;
					// The worker thread gets its own Looper before sending the result to
					// mHandler2, and quits it so the thread ends.
					Looper.prepare();
					JSONObject sendPost = sendPost(files, map);
					// A null result means no JSON came back (non-200 status or an exception) and
					// is reported as code 1, the failure case.
					if (sendPost == null) {
						mHandler2.sendEmptyMessage(1);
					} else {
						try {
							// The server's "code" value becomes the message's what field: 0 means
							// success, 1 failure, and anything else only resets the flags.
							int code = sendPost.getInt("code");
							mHandler2.sendEmptyMessage(code);
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler2.sendEmptyMessage(1);
						}
						Looper.myLooper().quit();
						Looper.loop();
					}
				}
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so these cases run on the UI thread. Codes
	 * other than 0 and 1 only clear isLoading and set isFinish back.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success clears the adapter's selected files and hides the progress view before
			// telling the user.
			case 0:
				Log.e("LemoActivity", "上传成功！");
				if (mAdapter != null) {
					mAdapter.resetFiles();
				}
				isLoading = false;
				rl_progress.setVisibility(View.GONE);
				showToast("提交成功，感谢你的反馈");
				break;

			case 1:
				Log.e("LemoActivity", "上传失败！");
				if (mAdapter != null) {
					mAdapter.resetFiles();
				}
				isLoading = false;
				rl_progress.setVisibility(View.GONE);
				showToast("网络连接异常,请检查您的网络");
				break;
			default:
				isLoading = false;
				break;
			}
			// Runs for every code, so the upload button works again after any reply.
			isFinish = true;
		}
	};

	/**
	 * Uses 5-second connect and read timeouts. Files become parts file0, file1 and so on in list
	 * order, followed by content, contact and token as UTF-8 text. JSON is returned only for HTTP
	 * 200; otherwise null.
	 */
	private JSONObject sendPost(List<File> files, Map<String, String> map) {
		JSONObject jsonObject = null;
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
		// 设置请求超时
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(LemoApiURL.APPURL_CUSTOM_UPLOAD);
		// Each transferred callback starts a short thread that posts the byte count to mHandler;
		// the total callback is ignored.
		CustomMultiPartEntity builder = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.obj = num;
						mHandler.sendMessage(msg);
						SystemClock.sleep(100);
					}
				}).start();
			}

			@Override
			public void total(long total) {
			}
		});
		int n = 0;
		for (Iterator<File> it = files.iterator(); it.hasNext();) {
			File file = it.next();
			FileBody fileBody = new FileBody(file);
			// Part names count from zero, so two pictures are sent as file0 and file1.
			builder.addPart("file" + n, fileBody);
			n++;
		}
		try {
			builder.addPart("content", new StringBody(map.get("content"), Charset.forName("UTF-8")));
			builder.addPart("contact", new StringBody(map.get("contact"), Charset.forName("UTF-8")));
			builder.addPart("token", new StringBody(map.get("token"), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		post.setEntity(builder);
		// Set before execute so that progress messages arriving during the transfer compare
		// against the full size.
		uploadLength = builder.getContentLength();
		rp.setMax(uploadLength);
		HttpResponse response;
		try {
			response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());// 服务器返回的结果
				jsonObject = new JSONObject(strResult);
				Log.e("LemoActivity==发送反馈==>", jsonObject.toString());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			if (e1.getMessage() != null) {
				Log.e("LemoActivity", e1.getMessage());
			}
			mHandler2.sendEmptyMessage(1);
		}
		return jsonObject;
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_custom;
	}

	@Override
	protected void initData() {
		String savedHotback = SharedPreferencesUtils.getString(mContext, "hotback", null);
		if (savedHotback != null) {
			// The saved string is the list's toString without brackets, e.g. "a, b", so splitting
			// on "," yields "a" and " b"; entries after the first keep a leading space.
			String[] strings = savedHotback.split(",");
			if (strings != null) {
				for (String string : strings) {
					hotback.add(string);
				}
			} else {
				hotback.add(savedHotback);
			}
			initFlowLayout(false);
		} else {
			hotback.clear();
			hotback.add("刚才崩溃了");
			hotback.add("界面太丑");
			hotback.add("运行好卡");
			hotback.add("我有好想法");
			initFlowLayout(false);
		}
		Map<String, String> map = new HashMap<String, String>();
		HttpCollection.requestDataforPost(this, LemoApiURL.APPURL_CUSTOM_HOTBACK, map, updateListener(), errorListener());
		
	}

	/**
	 * Rebuilds and saves the chips only when the server's "data" array differs from hotback in
	 * length or in any trimmed entry.
	 */
	public Response.Listener<String> updateListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					JSONArray ja = jo.getJSONArray("data");
					if (ja != null) {
						boolean isequal = false;
						if (hotback.size() == ja.length()) {
							isequal = true;
							for (int i = 0; i < ja.length(); i++) {
								// The trim strips the leading space that cached entries pick up
								// from the ", " separator, so an unchanged list compares equal.
								if (!hotback.get(i).trim().equals(ja.getString(i))) {
									isequal = false;
									break;
								}
							}
						}
						if (!isequal) {
							hotback.clear();
							for (int i = 0; i < ja.length(); i++) {
								hotback.add(ja.getString(i));
							}
							// For ["a","b"] the saved value is "a, b", which initData splits back
							// on the next launch.
							String hot = hotback.toString().replace("[", "").replace("]", "");
							SharedPreferencesUtils.saveString(mContext, "hotback", hot);
							initFlowLayout(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (MyApp.DEVELOP) {
						Toast.makeText(CustomActivity.this, "反馈热门词解析错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	/**
	 * http请求错误 提示
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				rl_progress.setVisibility(View.GONE);
				Toast.makeText(CustomActivity.this, "网络连接异常,请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	protected void initView() {
		mContext = this;
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		int span_count = 1;
		int orient = StaggeredGridLayoutManager.HORIZONTAL;
		StaggeredGridLayoutManager layout_manager = new StaggeredGridLayoutManager(span_count, orient);
		recyclerView.setLayoutManager(layout_manager);
		gif = findViewById(R.id.load_gif);
		fl_expend = findViewById(R.id.fl_expend);
		fl_expend.setOnClickListener(this);
		tv_expend = (TextView) findViewById(R.id.tv_expend);
		custom_back = (ImageView) findViewById(R.id.custom_back);
		custom_upload = findViewById(R.id.custom_upload);
		custom_upload.setOnClickListener(this);
		iv_expend = (ImageView) findViewById(R.id.iv_expend);
		bot_linearLayout = (LinearLayout) findViewById(R.id.ll_input_layout);
		fl = (FlowLayout) findViewById(R.id.fl_custom);
		fl.setOnLayoutListener(new FlowLayout.OnLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			public void onLayout(int lineCount, int singleLineHeight) {
				// At most three lines fit in the collapsed area, so no expand control is needed.
				if (lineCount <= 3) {
					fl_expend.setVisibility(View.GONE);
				} else {
					if (lineCount >= 5) {
						// Extra lines: four lines give 1 and seven give 2, but exactly five give
						// 0. With top 100, line height 40 and four lines, startY is 220 and endY
						// 260.
						count = lineCount - 5;
					} else {
						count = lineCount - 3;
					}
					startY = fl.getTop() + singleLineHeight * 3;
					endY = fl.getTop() + (count + 3) * singleLineHeight;
					lineHeight = count * singleLineHeight;
					fl_expend.setVisibility(View.VISIBLE);
					// A zero-duration animation snaps the input panel to the collapsed position
					// without visible motion.
					final ObjectAnimator oa = ObjectAnimator.ofFloat(bot_linearLayout, "y", startY);
					oa.setDuration(0);
					oa.start();
				}
			}

		});
		iv_select = (ImageView) findViewById(R.id.select_picture);
		inputEdit = (EditText) findViewById(R.id.fb_send_content);
		inputEdit_qq = (EditText) findViewById(R.id.fb_send_qq);
		findViewById(R.id.select_picture).setOnClickListener(this);
		rl_progress = findViewById(R.id.rl_progress);
		rp = (RoundProgressBar) findViewById(R.id.round_progressbar);
		custom_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				cancelToast();
			}
		});
		getImages();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CustomActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		mHandler2.removeCallbacksAndMessages(null);
	}

	@Override
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		cancelToast();
		this.finish();
		super.onBackPressed();
	}
	
}
