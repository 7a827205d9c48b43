/*
 * A user profile screen that shows the cached user's avatar, nickname, sex and phone, fetches
 * fresh profile data on open, and lets each field be changed. Nickname and sex are edited in a
 * dimming popup; the labels change at once, then DataReq posts the edit, and its response handler
 * either writes the labels back into the cached user or redraws them from it. The avatar is
 * changed by picking an image and handing its URI to UploadImgActivity, and the phone number
 * through LoginActivity; both report back through onActivityResult. UploadAvatarTask and
 * UploadMessage post a multipart avatar upload off the main thread. Exit wipes the local tables
 * and the cached user.
 */
package com.zenvaria.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.bean.MyErrorListener;
import com.zenvaria.bean.Result;
import com.zenvaria.bean.User;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.NewsDB;
import com.zenvaria.db.ProductDB;
import com.zenvaria.db.UserDB;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.LoadImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CenterInfo extends LemoActivity {
	
    private ImageView headimg_iv;
    private TextView nickname_tv;//昵称
    private TextView sex_tv;     //性别
    private TextView phonenum_tv;//电话号码
    File file;
    /**
     * Holds the one open popup; closePopWindow dismisses it and clears the reference.
     */
    private PopupWindows popwindows;
    /**
     * A loading indicator that the avatar task hides when it finishes, whether the upload
     * succeeded or failed.
     */
    public View gif;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int setLayout() {
		return R.layout.activity_center;
	}

	@Override
	protected void initData() {
		// Every field is read from getUser_2() again. With no cached user the labels keep their
		// layout text. Sex 0 shows the unspecified label, 1 the male label, and any other value
		// the female label.
		if(getUser_2() != null){
			LoadImage.getImage(headimg_iv, getUser_2().avatar);
			nickname_tv.setText(getUser_2().nickname);
			phonenum_tv.setText(getUser_2().mobile);
			if(getUser_2().sex == 0){
				sex_tv.setText("神秘");
			}else{
				sex_tv.setText(getUser_2().sex == 1 ? "男" : "女");
			}
		}
	}

	@Override
	protected void initView() {
        gif = findViewById(R.id.load_gif);
		headimg_iv = (ImageView) findViewById(R.id.headimg_iv);
		nickname_tv = (TextView) findViewById(R.id.nickname_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		phonenum_tv = (TextView) findViewById(R.id.phonenum_tv);
		findViewById(R.id.headimg).setOnClickListener(new MClick());
		findViewById(R.id.nickname).setOnClickListener(new MClick());
		findViewById(R.id.sex).setOnClickListener(new MClick());
		findViewById(R.id.phonenum).setOnClickListener(new MClick());
		findViewById(R.id.back).setOnClickListener(new MClick());
		findViewById(R.id.exit).setOnClickListener(new MClick());
		// Fetches the profile as soon as the views are bound. When a user comes back, the response
		// handler stores it and calls initData, which redraws the labels.
		DataReq(0, "", 0);
	}
	
	/* 返回键处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event is handled here, not key repeats. It returns result 12 with
		// the nickname label under centerInfo, as the back control does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(12, new Intent().putExtra("centerInfo", nickname_tv.getText().toString()));
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12 is the phone change in LoginActivity; a result of 12 redraws the phone label
		// from the cached user.
		if (requestCode == 12 && resultCode == 12) {
			phonenum_tv.setText(getUser_2().mobile);
		}
		// Request 111 is the gallery pick. The content URI is forwarded under fileUri to
		// UploadImgActivity, and its result 120 redraws every field from the cached user.
		if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			Intent it = new Intent(getBaseContext(), UploadImgActivity.class);
			it.putExtra("fileUri", selectedImage);
			startActivityForResult(it, 120);
		}
		if(requestCode == 120 && resultCode == 120){
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void sendImage(String urlString, List<File> userPic, String auth, ClientInfo build) {
		Map<String, String> headMap = build.getHeadMap();
		// The header map's values are joined by the collection's toString, for example "[a, b]",
		// and sent as the single LemoAgent header value.
		new UploadAvatarTask(this, urlString, userPic, auth, headMap.values().toString()).execute();
	}

	/**
	 * A single listener class serves all six controls by switching on the view id. Each control
	 * gets its own instance, which holds no state.
	 */
	private class MClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent localintent;
			switch (v.getId()) {
			case R.id.back:
				setResult(12, new Intent().putExtra("centerInfo", nickname_tv.getText().toString()));
				finish();
				break;
			case R.id.headimg:
				showToast("打开相册读取照片...");
				localintent = new Intent("android.intent.action.GET_CONTENT");
				localintent.setType("image/*");
			    startActivityForResult(localintent, 111);
				break;
			case R.id.nickname:
				popwindows = new PopupWindows (CenterInfo.this,v,1);
				break;
			case R.id.sex:
				popwindows = new PopupWindows (CenterInfo.this,v,2);
				break;
			case R.id.phonenum:
				Intent intent = new Intent(CenterInfo.this, LoginActivity.class);
				intent.putExtra("from", "modif");
				startActivityForResult(intent, 12);
				break;
			case R.id.exit:
				// Logout empties the news, product and user tables and the static cached user,
				// then returns result 12 with no intent, so the caller receives null data.
				NewsDB.newInstance(CenterInfo.this).deleteAll();
				ProductDB.newInstance(CenterInfo.this).deleteAll();
				UserDB.newInstance(CenterInfo.this).deleteAll();
				UserDB.user = null;
				setResult(12);
				CenterInfo.this.finish();
				break;
			}
		}
	}
	
	/**
	 * Runs the upload off the main thread and keeps only a weak reference to the activity, so a
	 * collected activity is never touched when the result arrives.
	 */
	class UploadAvatarTask extends AsyncTask<Void, Integer, Integer> {
		private WeakReference<Context> weak;
		private List<File> files;
		private String urlString,auth,build;
		private String avatar = null;
		public UploadAvatarTask(Context context,String u,List<File> f,String a,String b) {
			this.weak = new WeakReference<Context>(context);
			this.files = f;
			this.urlString = u;
			this.auth = a;
			this.build = b;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// The code starts at 1, so a null from UploadMessage (a non-200 status, no body or an
			// exception) counts as failure. A JSON code of 0 means success, and data.avatar then
			// holds the new image address.
			Integer code = 1;
			JSONObject jobject = UploadMessage(urlString,files,auth,build);
			if(jobject != null){
				code = jobject.optInt("code");
				if(code == 0){
					avatar = jobject.optJSONObject("data").optString("avatar");
				}
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer code) {
			// onPostExecute runs on the main thread, so views and the cached user can be changed
			// here.
			CenterInfo ca = (CenterInfo)weak.get();
			if(ca != null) {
				if (code == 0) {
					showToast("头像修改成功");
					LoadImage.getImage(ca.headimg_iv, avatar);
					// Also updates the cached user, so a later initData draws the new avatar.
					getUser_2().avatar = avatar;
				} else {
					showToast("头像修改失败");
				}
				ca.gif.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}
	}
	
	/**
	 * Builds a browser-compatible multipart POST with every file under the same avatar part name,
	 * plus token and auth text parts. It blocks until the response comes, returns the parsed JSON
	 * only for status 200 with a body, and otherwise returns null. The connection manager is shut
	 * down on every path, so each call uses a new client.
	 */
	public JSONObject UploadMessage(String urlString,List<File> files,String auth,String build) {
		HttpParams params = new BasicHttpParams();
		// Connect and read timeouts are both 50000 ms, that is 50 seconds.
		params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 50000);
		params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 50000);
		HttpClient httpClient = new DefaultHttpClient(params);
		HttpPost httppost = new HttpPost(urlString);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		HttpEntity httpEntity = null;
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		//添加头文件
   		httppost.addHeader("LemoAgent", build);
		if (files != null) {//添加图像
			for (File f : files) {
				FileBody fileBody = new FileBody(f);
				builder.addPart("avatar", fileBody);
			}
		}
		try {
			builder.addPart("token", new StringBody("YOUR_API_TOKEN", Charset.forName("UTF-8")));
			builder.addPart("auth", new StringBody(auth, Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		//把文件加到HTTP的post请求中
		httpEntity = builder.build();
		httppost.setEntity(httpEntity);
		try {
			/* 请求服务器并获取响应 */
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity1 = response.getEntity();
				if (entity1 != null) {
					String jsonstr = EntityUtils.toString(entity1, "utf-8");
					return new JSONObject(jsonstr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * Get the photo path
	 * 
	 * @return the File from the path
	 */
	protected File getPhotoPath() {
		// The lemo directory is made under external storage, or under the cache directory when
		// external storage is not mounted, before the timestamped name is joined to it.
		File startDir = getPhotoDirectory();
		startDir.mkdirs();
		return new File(startDir, getPhotoFilename());
	}
	
	/**
	 * Get the photo's directory
	 * 
	 * @return File from the directory
	 */
	protected File getPhotoDirectory() {
		// 首先判断是否能够得到外部文件夹
		boolean isSDExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return isSDExist ? new File(Environment.getExternalStorageDirectory() + "/lemo")
				: new File(getBaseContext().getCacheDir() + "/lemo");
	}

	/**
	 * @return the photo's name
	 */
	protected String getPhotoFilename() {
		// The name is a timestamp to the second, so two calls within the same second give the same
		// name. Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
				.format(new Date())
				+ ".jpg";
	}

	public void saveBitmap(Bitmap bitmap, File file) {
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				// 100 is the highest JPEG quality. The stream is closed in finally even when
				// compress or flush throws, and IO errors are only printed.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 弹出框
	 *
	 */
	public class PopupWindows extends PopupWindow {
		/**
		 * The sex picked in the popup, 1 or 2. It starts at 1, so pressing ok without tapping
		 * either option sends 1.
		 */
		int sex = 1;
	    public PopupWindows(Context mContext, View parent,final int from) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
			this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			// getWindow() here is the activity's window. Its alpha is dimmed to 0.3 and
			// closePopWindow sets it back to 1, also when the back key dismisses the popup.
			WindowManager.LayoutParams lp = getWindow().getAttributes();  
			lp.alpha = 0.3f;  
			getWindow().setAttributes(lp);  
			// The translucent background together with focusable true lets the popup receive key
			// events, so back dismisses it.
			this.setBackgroundDrawable(new ColorDrawable(0x44000000));
			this.setFocusable(true);
			this.setOutsideTouchable(false);
			this.setContentView(view);
			this.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					closePopWindow();
				}
			});
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			this.update();
			final LinearLayout pop_nickname = (LinearLayout)view.findViewById(R.id.pop_nickname);
			final LinearLayout pop_sex = (LinearLayout)view.findViewById(R.id.pop_sex);
			final EditText pop_name = (EditText)view.findViewById(R.id.pop_name);
			TextView pop_cancle = (TextView)view.findViewById(R.id.pop_cancle);
			TextView pop_ok = (TextView)view.findViewById(R.id.pop_ok);
			LinearLayout pop_boy = (LinearLayout)view.findViewById(R.id.pop_boy);
			LinearLayout pop_girl = (LinearLayout)view.findViewById(R.id.pop_girl);
		    final ImageView boy_img = (ImageView)view.findViewById(R.id.boy_img);
		    final ImageView girl_img = (ImageView)view.findViewById(R.id.girl_img);
			if(from == 1){
				pop_nickname.setVisibility(View.VISIBLE);
				pop_sex.setVisibility(View.GONE);
				pop_name.setText(nickname_tv.getText());
				pop_name.setSelection(nickname_tv.getText().length());
			}else if(from == 2){
				pop_nickname.setVisibility(View.GONE);
				pop_sex.setVisibility(View.VISIBLE);
				pop_boy.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						girl_img.setBackgroundResource(R.drawable.pop_bt_off);
						boy_img.setBackgroundResource(R.drawable.pop_bt_on);
						sex = 1;
					}
				});
				pop_girl.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						girl_img.setBackgroundResource(R.drawable.pop_bt_on);
						boy_img.setBackgroundResource(R.drawable.pop_bt_off);
						sex = 2;
					}
				});
			}
			pop_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(from == 1){
						// An empty nickname or an unchanged one is rejected with a toast and sends
						// no request; the popup closes either way.
						if(pop_name != null && pop_name.getText() != null && !"".equals(pop_name.getText().toString())){
							if(!nickname_tv.getText().toString().equals(pop_name.getText().toString())){
								// The label is updated before the server answers. The response
								// handler later copies this label into the cached user on success,
								// or redraws it from the cached user on failure.
								nickname_tv.setText(pop_name.getText());
								DataReq(1, pop_name.getText().toString(), 0);
							}else{
								showToast("昵称没有修改");
							}
						}else{
							showToast("昵称不能为空");
						}
					}else if(from == 2){
						// The sex label also changes before the server answers; the response
						// handler turns the label text back into 1 or 2.
						sex_tv.setText(sex == 1 ? "男" : "女");
						DataReq(2, "", sex);
					}
					closePopWindow();
				}
			});
			pop_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow();
				}
			});
	    }
	}
	/**
	 * Reached from the ok and cancel buttons and again from the dismiss listener. The null and
	 * isShowing checks stop a second dismiss, and every call sets the activity window's alpha back
	 * to 1.
	 */
	private void closePopWindow(){
		if(popwindows != null && popwindows.isShowing()){
			popwindows.dismiss();  
			popwindows = null;
		}
	    WindowManager.LayoutParams lp = getWindow().getAttributes();  
	    lp.alpha = 1f;  
	    getWindow().setAttributes(lp);  
	}
	
	/**
	 * from picks the request: 0 fetches the profile from USER_INFO, 1 sends a nickname and 2 a sex
	 * to EDITINFO, each with the cached user's auth. With no cached user or auth nothing is sent
	 * and no message is shown; only a missing network gives a toast.
	 */
	public void DataReq(int from,String nickname,int sex){
		if(AppUtils.checkNetWork(this)){
			Map<String,String> map = new HashMap<String,String>();
			if(getUser_2() != null && getUser_2().auth != null){
				map.put("auth", getUser_2().auth);
				if(from == 0){
					HttpCollection.requestDataforPost(this,LemoApiURL.USER_INFO,map,listenerlogin(from),new MyErrorListener(this));
				}else{
					if(from == 1){
						map.put("nickname", nickname);
					}else{
						// The sex goes as text, so 2 becomes "2".
						map.put("sex", ""+sex);
					}
					// After the shared error handling, a failed edit redraws the labels from the
					// cached user, which undoes the label change made before the request.
					HttpCollection.requestDataforPost(this,LemoApiURL.EDITINFO,map,listenerlogin(from),new MyErrorListener(this){
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							super.onErrorResponse(volleyError);
							initData();
						}
					});
				}
			}
		}else{
			showToast("网络不给力,请检查网络设置");
		}
	}
	private Response.Listener<String> listenerlogin(final int from){
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(from == 0){
					try{
						Result<User> resultdata = new Gson().fromJson(response, new TypeToken<Result<User>>() {}.getType());
						if(resultdata.code == 0){
							User user = resultdata.data;
							// Gson creates a new object, so this reference check holds for any
							// parsed user; it is stored and the labels are redrawn.
							if(user != getUser_2()){
								UserDB.newInstance(getBaseContext()).add(user);
								initData();
							}
						}
					} catch (JsonSyntaxException e) {
						showToast("结果解析错误");
					} 
				}else{
					try {
						JSONObject jobject = new JSONObject(response);
						int code = jobject.optInt("code");
						if(code == 0){
							// Both edit kinds write the labels back into the cached user.
							getUser_2().nickname = nickname_tv.getText().toString();
							// For a sex edit the label reads back as 1 when it shows the male
							// text, and 2 otherwise.
							if(from == 2) getUser_2().sex = "男".equals(sex_tv.getText().toString()) ? 1 : 2;
							showToast("修改成功！");
						}else{
							// The cached user still holds the old values, so redrawing from it
							// reverts the label changed before the request.
							initData();
							showToast("修改失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
}
