/*
 * Lets the user crop a picture to a square and upload it as their avatar. The image comes from the
 * "filePath" or "fileUri" intent extra and is shown in the crop view. Tapping upload saves the
 * cropped bitmap as a JPEG file, then UploadAvatarTask posts it as multipart form data in the
 * background using the user's auth value. When the server answers with code 0, the stored user's
 * avatar is updated, result 120 is set for the caller and the screen closes. Otherwise a failure
 * toast is shown and the screen stays open.
 */
package com.zenvaria.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyVolley;
import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.db.UserDB;
import com.zenvaria.util.BitmapUtil;
import com.zenvaria.util.DimenTool;
import com.zenvaria.view.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadImgActivity extends LemoActivity {
	private CropImageView cropImageView;
	private View uploadView;
	File file;
	public View backView;
	public View gif;
	/**
	 * Runs the blocking UploadMessage call off the main thread and reports the server's "code"
	 * back on it. The activity is held only through a weak reference, so the task does not keep a
	 * finished screen alive.
	 */
	class UploadAvatarTask extends AsyncTask<Void, Integer, Integer> {
		private WeakReference<Context> weak;
		private List<File> files;
		private String avatar = null;
		private String urlString;
		private String auth;
		private String build;

		public UploadAvatarTask(Context context, String url, List<File> files,String auth,String build) {
			weak = new WeakReference<Context>(context);
			this.files = files;
			this.urlString = url;
			this.auth = auth;
			this.build = build;
		}

		protected Integer doInBackground(Void... params) {
			// Stays 1, meaning failure, when UploadMessage returns null for a non-200 status, an
			// empty body, or an error.
			Integer rs = 1;
			JSONObject result = UploadMessage(urlString,files,auth,build);
			if (result != null) {
				rs = result.optInt("code");
				if (rs == 0) {
					JSONObject object = result.optJSONObject("data");
					avatar = object.optString("avatar");
				}
			}
			return rs;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * On success it toasts, updates the cached user's avatar from the response's data.avatar,
		 * sets result 120 and finishes. Either way the loading view is hidden, but only while the
		 * activity is still reachable.
		 */
		protected void onPostExecute(Integer result) {
			UploadImgActivity ca = (UploadImgActivity) weak.get();
			if (ca != null) {
				if (result == 0) {
					showToast("头像修改成功");
					getUser_2().avatar = avatar;
					ca.setResult(120);
					ca.finish();
				} else {
					showToast("头像修改失败");
				}
				ca.gif.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called here so cropImageView is found before the loaded bitmap is set on it.
		initView();
		String filePath = getIntent().getStringExtra("filePath");
		Uri fileuri = getIntent().getParcelableExtra("fileUri");
		//根据文件地址加载图片设置到裁剪图片编辑控件中
		if (filePath != null) {
			Bitmap bitmap = MyVolley.getSDImageLoader(getBaseContext()).getBitmap(filePath,DimenTool.getWidthPx(getBaseContext()),DimenTool.getHeightPx(getBaseContext()));
			cropImageView.setImageBitmap(bitmap);
		}

		//根据Uri加载并设置到裁剪图片编辑控件中
		if (fileuri != null) {
			try {
				Bitmap bitmap = BitmapUtil.getBestBitmap(getBaseContext(),fileuri,DimenTool.getWidthPx(getBaseContext()),DimenTool.getHeightPx(getBaseContext()));
				cropImageView.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		//设置裁剪框的宽高比
		cropImageView.setAspectRatio(10, 10);
		//设置默认的裁剪框线
		cropImageView.setGuidelines(0);
		//设置裁剪框模式为固定模式
		cropImageView.setFixedAspectRatio(true);

	}

	@Override
	protected int setLayout() {
		return R.layout.activity_upload_img;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		initClickView();
	}

	private void initClickView() {
		gif = findViewById(R.id.load_gif);
		backView = findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		uploadView = findViewById(R.id.upload);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		uploadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获得经过处理后的图片Bitmap对象
				Bitmap bitmap = cropImageView.getCroppedImage();
				file = getPhotoPath();
				//将bitmap保存到指定的file
				saveBitmap(bitmap,file);
				gif.setVisibility(View.VISIBLE);

				List<File> files = new ArrayList<File>();
				files.add(file);

				// Falls back to loading the user from the database when the static cache is empty.
				// When auth is null, no request is made.
				if (UserDB.user == null) {
					UserDB.user = UserDB.newInstance(UploadImgActivity.this).get();
				}
				String auth = UserDB.user.auth;
				if (auth != null){
					sendImage(LemoApiURL.AVATAR, files, auth, ClientInfo.build(
							UploadImgActivity.this));
				}
			}
		});
	}

	private void sendImage(String url, List<File> files, String auth,
						   ClientInfo clientInfo) {
		Map<String, String> headMap = clientInfo.getHeadMap();
		// The header value is the map's values in Java's collection toString form, e.g. "[v1,
		// v2]".
		new UploadAvatarTask(this, url, files, auth, headMap.values().toString()).execute();
	}

	/**
	 * Blocking call, so it must not run on the main thread. It uses a 50 s connect timeout and a
	 * 50 s read timeout. It returns null on a non-200 status, a missing body, or any exception,
	 * including a body that is not valid JSON. The connection manager is shut down in every case.
	 */
	public JSONObject UploadMessage(String url, List<File> imgFile, String auth,String clientinfo){

		HttpParams httpParams =new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
		HttpConnectionParams.setSoTimeout(httpParams, 50000);
		HttpClient httpclient =new DefaultHttpClient(httpParams);
		HttpPost httpPost =new HttpPost(url);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		httpPost.addHeader("LemoAgent",clientinfo);

		// 二进制数据,遍历参数
		if (imgFile != null) {
			// Each file is added under the same "avatar" part name.
			for (File file:imgFile) {
				FileBody binFileBody = new FileBody(file);
				builder.addPart("avatar", binFileBody);
			}
		}
		try {
			builder.addPart("token",new StringBody("YOUR_API_TOKEN", Charset.forName("UTF-8")));
			builder.addPart("auth", new StringBody(auth, Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpEntity entity = builder.build();
		httpPost.setEntity(entity);
		HttpResponse httpResponse;
		try {
			httpResponse = httpclient.execute(httpPost);
			// 得到应答的字符串，这也是一个 JSON 格式保存的数据
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				return null;
			} else {
				HttpEntity resEntity = httpResponse.getEntity();
				if (resEntity == null) {
					return null;
				}
				String result = EntityUtils.toString(resEntity, "utf-8");
				return new JSONObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * mkdirs creates the folder when it is missing. The name comes from the current time to the
	 * second, so two saves within the same second use the same file.
	 */
	protected File getPhotoPath() {
		File dir = getPhotoDirectory();
		dir.mkdirs();
		return new File(dir, getPhotoFilename());
	}

	/**
	 * Uses a "sijibao" folder on external storage when it is mounted, and the app's cache folder
	 * otherwise.
	 */
	protected File getPhotoDirectory() {
		File file;
		boolean isSDExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDExist) {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/sijibao");
		} else {
			file = new File(getBaseContext().getCacheDir() + "/sijibao");
		}
		return file;
	}

	protected String getPhotoFilename() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.US);
		Date date = new Date();
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Writes JPEG at quality 100 and closes the stream in finally. IO errors are only logged, so
	 * the upload still goes ahead with whatever file exists.
	 */
	public void saveBitmap(Bitmap bmp, File file){
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking start, ended again in onPause.
		MobclickAgent.onPageStart("UploadImgActivity"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UploadImgActivity");
		MobclickAgent.onPause(this);
	}
}
