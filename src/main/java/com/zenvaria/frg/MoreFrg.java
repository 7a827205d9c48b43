/*
 * Builds the "more" tab: a header with the user's avatar and name above a list holding a brand
 * banner and six fixed menu rows (want-to-buy, collection, version check, feedback, about, share).
 * onCreateView shows the brand banner cached on disk, or a default drawable, and then calls
 * updateData. When the server reports a different image URL, updateData's response downloads the
 * new image and stores that URL in the "phone" preferences. For a logged-in user, a WANT_CHECK
 * request reveals a price-drop badge on row 0. The Subject given at construction also serves as
 * the UpdateVersion used by row 2, and its update callback toggles the version marker that getView
 * captures for that row. Login and profile screens are opened with request code 12, and
 * onActivityResult and onResume both refresh the header.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MyStringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.Brand;
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.bean.MyErrorListener;
import com.zenvaria.bean.Product;
import com.zenvaria.bean.Result;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.UserDB;
import com.zenvaria.main.AboutUsActivity;
import com.zenvaria.main.CenterInfo;
import com.zenvaria.main.CustomActivity;
import com.zenvaria.main.LoginActivity;
import com.zenvaria.main.MainActivity;
import com.zenvaria.main.MyCollectionActivity;
import com.zenvaria.main.R;
import com.zenvaria.pattern.MyObserver;
import com.zenvaria.pattern.Subject;
import com.zenvaria.pattern.UpdateVersion;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.LoadImage;
import com.zenvaria.view.ImgListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreFrg extends LemoFragment implements MyObserver {

    /**
     * The list that shows the brand banner image and the six adapter rows.
     */
    ImgListView ilv;
    private Subject versionData;
    private UpdateVersion updateVersion;
    private ImageView login_img;
    private TextView login_name;
    /**
     * Set by getView for row 2 to that row's marker view and toggled by update. It stays null
     * until row 2 has been drawn.
     */
    public View more_new;
    /**
     * Share targets found by the last setShareApps call; addShareIntents reads them.
     */
    private List<ResolveInfo> mApps;

    /**
     * Price-drop badge inside row 0. It is assigned in getView, shown by the WANT_CHECK response
     * and hidden after the want-to-buy screen opens.
     */
    ImageView want_down;
    /**
     * Brand image URL read from preferences. It is set to null when the matching file is absent,
     * which makes updatelistener download the image again.
     */
    private String iv_url;

    /**
     * Registers the given Subject at once, so update can be called on this fragment before its
     * view exists.
     */
    @SuppressLint("ValidFragment")
    public MoreFrg(Subject data) {
        setMyArguments(data);
    }

    public MoreFrg() {

    }

    /**
     * Each call adds this fragment as an observer of the given subject, which is how
     * update(boolean) receives version-check results.
     */
    public void setMyArguments(Subject data) {
        versionData=data;
        this.versionData.registerObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is rebuilt on every resume, so a login or logout done elsewhere shows up when
        // the tab returns.
        if (getUser()==null){
            login_img.setImageResource(R.drawable.login_ing);
            login_name.setText("登录");
        }else {
            login_name.setText(getUser().nickname);
            LoadImage.getImage(login_img, getUser().avatar);
        }
        //umeng统计
        MobclickAgent.onPageStart("MoreFrg");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MoreFrg");
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 110/110 restarts the app screen: the host activity is finished and a new
        // MainActivity is started.
        if(requestCode == 110 && resultCode == 110) {
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
        // Code 12 is the request code used by the header clicks and by row 0 when no user is
        // logged in.
        if (requestCode == 12 && resultCode == 12){
            if (getUser()==null){
                login_img.setImageResource(R.drawable.login_ing);
                login_name.setText("登录");
            }else {
                // A "centerInfo" extra in the returned Intent is shown as the name in place of the
                // stored nickname.
                if (data!=null){
                    String centerInfo=data.getStringExtra("centerInfo");
                    login_name.setText(centerInfo);
                }else{
                    login_name.setText(getUser().nickname);
                }
                LoadImage.getImage(login_img, UserDB.user.avatar);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_setting, null);
        // versionData must be an UpdateVersion for this cast to succeed. When the no-argument
        // constructor was used, updateVersion stays null.
        updateVersion = (UpdateVersion) versionData;

        login_img = (ImageView) view.findViewById(R.id.login_img);
        login_name = (TextView) view.findViewById(R.id.login_name);

        if (getUser()!=null){
            LoadImage.getImage(login_img, getUser().avatar);
            login_name.setText(getUser().nickname);
        }else{
            login_name.setText("登录");
        }


        ilv = (ImgListView) view.findViewById(R.id.head_listview);
        ilv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        iv_url = getActivity().getSharedPreferences("phone",
                Context.MODE_PRIVATE).getString("brand_img", null);
        if (iv_url != null) {
            // Only the part after the last '/' names the local file. Example: "x/y/banner.png"
            // becomes "banner.png" inside the "/image/" store directory.
            String path = iv_url.substring(iv_url.lastIndexOf("/") + 1);
            File storeFile = new File(MyApp.getInstance().getDownFileStorePath(
                    "/image/") + path);
            // The saved file is used only if it exists on disk. Otherwise, as when no URL is
            // cached, the default brand drawable is shown and the picture is downloaded again.
            if (storeFile.exists()) {
                ilv.setImageUrl(MyApp.getInstance()
                        .getDownFileStorePath("/image/") + path);
            } else {
                ilv.setImageId(R.drawable.pinpai_default);
                iv_url = null;
            }
        } else {
            ilv.setImageId(R.drawable.pinpai_default);
        }
        MyAdapter adapter = new MyAdapter();
        ilv.setAdapter(adapter);
        // WANT_CHECK is sent only with a logged-in user's auth token, so guests never see the
        // badge.
        if (getUser() != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("auth", getUser().auth);
            HttpCollection.requestDataforPost(getActivity()
                    .getApplicationContext(), LemoApiURL.WANT_CHECK, map,
                    listener(), errorListener());
        }
        ilv.setOnItemClickListener(new MyOnItemClickListener());


        mClick myClick=new mClick();
        login_img.setOnClickListener(myClick);
        login_name.setOnClickListener(myClick);

        // The brand banner request runs each time the view is created, so a changed server image
        // replaces the cached one.
        updateData();

        return view;
    }

    /**
     * Parses the reply as Result<Product> and shows the badge only when code is 0 and depreciate
     * is 1. This handler never hides the badge, and malformed JSON is only logged.
     */
    private Response.Listener<String> listener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Result<Product> result = null;
                Gson gson = new Gson();
                try {
                    result = gson.fromJson(response,
                            new TypeToken<Result<Product>>() {
                            }.getType());
                    if (result.code == 0 && result.data != null
                            && result.data.depreciate == 1) {
                        want_down.setVisibility(View.VISIBLE);
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Any network failure of the WANT_CHECK request shows a short toast and leaves the badge
     * untouched.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(getActivity(), "网络连接异常,请检查您的网络", Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }

    /**
     * A download starts only when no URL is cached or the server's URL differs from the cached
     * one. Example: if the cached and returned URLs are equal, nothing happens. If they differ,
     * the new image is fetched and its URL is stored under "brand_img".
     */
    private Response.Listener<String> updatelistener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Result<Brand> result = null;
                Gson gson = new Gson();
                try {
                    result = gson.fromJson(response,
                            new TypeToken<Result<Brand>>() {
                            }.getType());
                    // The getActivity() check skips the work when the reply arrives after the
                    // fragment has been detached.
                    if (result != null && result.code == 0 && getActivity() != null) {
                        SharedPreferences sharedPreferences = getActivity()
                                .getSharedPreferences("phone",
                                        Context.MODE_PRIVATE);
                        if (iv_url == null) {
                            new DownloadImageTask(getActivity(), ilv)
                                    .execute(result.data.image);
                            SharedPreferences.Editor editor = sharedPreferences
                                    .edit();
                            editor.putString("brand_img", result.data.image).apply();
                        } else {
                            if (!iv_url.equals(result.data.image)) {
                                new DownloadImageTask(getActivity(), ilv)
                                        .execute(result.data.image);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("brand_img", result.data.image).apply();
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Error handling is left entirely to MyErrorListener.
     */
    private Response.ErrorListener errlistener() {
        return new MyErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                super.onErrorResponse(arg0);
            }

        };
    }

    /**
     * The Context is held through a WeakReference, and onPostExecute does nothing once it has been
     * cleared.
     */
    private static class DownloadImageTask extends
            AsyncTask<String, Void, Drawable> {
        private WeakReference<Context> weakReference;
        private ImgListView ilv;

        public DownloadImageTask(Context context, ImgListView ilv) {
            weakReference = new WeakReference<Context>(context);
            this.ilv = ilv;
        }

        /**
         * The same URL is used twice: once to save the picture to disk for later visits, and once
         * to load a Drawable for immediate display.
         */
        @Override
        protected Drawable doInBackground(String... urls) {
            // Kept in the "/image/" store, where the next visit reads the cached URL's picture.
            LoadImage.saveBitmap(urls[0], new Handler(Looper.getMainLooper()));
            return AppUtils.loadImageFromNetwork(urls[0]);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            Context context = weakReference.get();
            // A null Drawable from a failed load leaves the banner the list already shows.
            if (context == null || result == null) {
                return;
            }
            ilv.setImageBitmap(AppUtils.drawable2Bitmap((result)));
        }

    }

    /**
     * Both header views share this listener. Each branch uses request code 12, so onActivityResult
     * refreshes the header when the opened screen returns.
     */
    private class mClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent in;
            switch (v.getId()){
                case R.id.login_img:
                case R.id.login_name:
                    if (getUser()==null){
                        in=new Intent(getActivity(),LoginActivity.class);
                        startActivityForResult(in,12);
                    }else{
                        in=new Intent(getActivity(),CenterInfo.class);
                        startActivityForResult(in,12);
                    }
                    break;

            }
        }
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent collectIntent = new Intent();
            // The list's position 0 is the banner before the adapter rows. Subtracting one makes
            // case 0 match adapter row 0, and a banner tap becomes -1, which falls to default.
            switch (position - 1) {
                case 0:
                    if (getUser() == null) {
                        Intent in=new Intent(getActivity(),LoginActivity.class);
                        startActivityForResult(in,12);
                    }else{
                        Intent goodsIntent = new Intent();
                        goodsIntent.putExtra("mFrom", "goods");
                        goodsIntent.setClass(getActivity(),
                                MyCollectionActivity.class);
                        startActivity(goodsIntent);
                        // Opening the want-to-buy list hides the price-drop badge for the rest of
                        // this view's life.
                        want_down.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    collectIntent.putExtra("mFrom", "article");
                    collectIntent.setClass(getActivity(),
                            MyCollectionActivity.class);
                    startActivity(collectIntent);
                    break;
                case 2:
                    if (AppUtils.checkNetworkAvailable(getActivity())) {
                        showToast("正在检测,请稍候...");
                        // The result comes back asynchronously through update(boolean), which
                        // shows or hides the row 2 marker.
                        updateVersion.updateData("more");
                    } else {
                        showToast("网络连接异常,请检查您的网络是否连接");
                    }
                    break;
                case 3:
                    startActivity(new Intent(getActivity(), CustomActivity.class));
                    // Hiding the marker in the clicked row and saving false keeps it hidden when
                    // getView redraws row 3 later.
                    view.findViewById(R.id.fb_new).setVisibility(View.GONE);//意见反馈更多点击屏幕新版本提示
                    setFbNewState(false);
                    break;
                case 4:
                    startActivity(new Intent(getActivity(), AboutUsActivity.class));
                    break;
                case 5:
                    // 分享软件给他人
                    setShareApps(getContext(), "配件精选",
                            "http://m.appshop.example/index/app.html", "分享");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The null checks cover a callback that arrives before row 2 has been drawn.
     */
    @Override
    public void update(boolean hasNewVersion) {
        if (hasNewVersion) { // 有新版本
            if (more_new != null) {
                more_new.setVisibility(View.VISIBLE);
            }
        } else { // 没有新本版
            if (more_new != null) {
                more_new.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored under "hasNewVersion" in the "phone" preferences. getView reads it for row 2.
     */
    public void setVersionState(boolean newVersion) {
        getActivity().getSharedPreferences("phone", Context.MODE_PRIVATE)
                .edit().putBoolean("hasNewVersion", newVersion).apply();
    }

    public boolean getVersionState() {
        return getActivity()
                .getSharedPreferences("phone", Context.MODE_PRIVATE)
                .getBoolean("hasNewVersion", false);
    }


    public void setFbNewState(boolean hasNewFb) {
        getActivity().getSharedPreferences("phone", Context.MODE_PRIVATE)
                .edit().putBoolean("hasNewFb", hasNewFb).apply();
    }

    /**
     * The default is true, so the feedback marker shows until the feedback row is opened for the
     * first time.
     */
    public boolean getFbNewState() {
        return getActivity()
                .getSharedPreferences("phone", Context.MODE_PRIVATE)
                .getBoolean("hasNewFb", true);
    }



    /**
     * Posts to BRAND_BG with the ClientInfo headers. The body is the shared MyVolley parameters
     * plus the saved brand id, which is null when no brand has been stored.
     */
    public void updateData() {
        RequestQueue volleyRequestQueue = MyVolley.getRequestQueue();
        // As a POST, the values from getParams are sent as the form body.
        MyStringRequest stringRequest = new MyStringRequest(Request.Method.POST,
                LemoApiURL.BRAND_BG,
                updatelistener(), errlistener(),
                ClientInfo.build(getContext())) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // getParams runs when the queue builds the request body, not when this method is
                // called, so the fragment must still be attached at that time.
                String brand_id = getActivity()
                        .getSharedPreferences("phone", Context.MODE_PRIVATE)
                        .getString("brand", null);
                Map<String, String> params = MyVolley.getParams();
                params.put("brand", brand_id);
                return params;
            }
        };
        volleyRequestQueue.add(stringRequest);
    }

    /**
     * A fixed six-row adapter. getItem returns null and each row's id is its position, so all row
     * data comes from the switch in getView.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled through a Holder stored in the view's tag, so findViewById runs
            // only once per inflated row.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.imglist_item, null);
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.iv_img = (ImageView) convertView
                        .findViewById(R.id.iv_img);
                holder.rel_go = (RelativeLayout) convertView
                        .findViewById(R.id.rel_go);
                holder.ll_view = (LinearLayout) convertView
                        .findViewById(R.id.ll_view);
                holder.fb_new = convertView.findViewById(R.id.fb_new);
                holder.more_new = convertView.findViewById(R.id.more_new);
                holder.more_arrow = convertView.findViewById(R.id.more_arrow);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Besides setting text, rows 0 and 2 hand views to the fragment: row 0 sets want_down
            // and row 2 sets more_new.
            switch (position) {
                case 0:
                    holder.iv_img.setVisibility(View.VISIBLE);
                    holder.iv_img.setBackgroundResource(R.drawable.collect_goods);
                    holder.tv_title.setText("想买");
                    want_down = (ImageView) convertView
                            .findViewById(R.id.want_down);
                    break;
                case 1:
                    holder.iv_img.setVisibility(View.VISIBLE);
                    holder.iv_img.setBackgroundResource(R.drawable.collect_article);
                    holder.tv_title.setText("收藏");
                    holder.ll_view.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.tv_title.setText("检测新版本");
                    more_new = holder.fb_new;
                    // The arrow is only ever made visible, never hidden here, while the marker
                    // follows the stored flag in both directions.
                    if (getVersionState()) {
                        holder.more_arrow.setVisibility(View.VISIBLE);
                        holder.fb_new.setVisibility(View.VISIBLE);
                    } else {
                        holder.fb_new.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    holder.tv_title.setText("意见反馈");
                    if (getFbNewState()) {
                        holder.fb_new.setVisibility(View.VISIBLE);
                    } else {
                        holder.fb_new.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    holder.tv_title.setText("关于我们");
                    break;
                case 5:
                    holder.tv_title.setText("分享给好友");
                    break;
                default:
                    break;
            }


            return convertView;
        }

        private class Holder {
            public TextView tv_title;
            public ImageView iv_img;
            public View more_new;
            public RelativeLayout rel_go;
            public LinearLayout ll_view;
            public View more_arrow;
            public View fb_new;
        }
    }


    /**
     * 分享配件精选APP
     */
    @SuppressLint("NewApi")
    public void setShareApps(Context context, String share_title,
                             String share_url, String title) {
        mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        String shareText = share_title + "\t" + share_url;
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // NEW_TASK lets the Intent start an activity even when the Context passed in is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        // The matching targets are kept in mApps so that addShareIntents can build explicit
        // Intents for them.
        mApps = context.getPackageManager().queryIntentActivities(intent, 0);

        if (mApps != null) {
            startActivity(Intent.createChooser(intent, title));
        }
    }

    /**
     * Builds one explicit Intent for each of the first {@code total} share targets in mApps.
     *
     * @param total number of Intents to create
     * @return array of Intents pointing at the share target activities
     */
    public Intent[] addShareIntents(int total) {
        // total must not exceed the number of targets in mApps, or get throws an
        // IndexOutOfBoundsException. Each Intent holds only a component, with no action or extras.
        Intent[] intentList = new Intent[total];
        for (int i = 0; i < intentList.length; i++) {
            Intent intent = new Intent();
            ResolveInfo mApp = mApps.get(i);
            ComponentName componentName = new ComponentName(
                    mApp.activityInfo.packageName, mApp.activityInfo.name);
            intent.setComponent(componentName);
            intentList[i] = intent;
        }
        return intentList;
    }


}
