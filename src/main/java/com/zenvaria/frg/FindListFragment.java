/*
 * Shows a pull-to-refresh list of news articles that it fetches from the server with POST
 * requests, one page at a time. After the view is created, a network check decides whether page 1
 * is requested or the list is hidden. The first-page response replaces the list and creates the
 * adapter; each later pull asks for the next page and appends what comes back once the adapter
 * exists. The fields isLoading and page are shared between onRefresh and the Volley listeners:
 * isLoading blocks a new request until a response or error clears it, and a failed page request
 * steps page back so the same page is asked for again. The adapter shows the list in reverse
 * order, and tapping a row caches the article and opens it in WebActivity.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Results;
import com.zenvaria.db.NewsDB;
import com.zenvaria.main.R;
import com.zenvaria.main.WebActivity;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase;
import com.zenvaria.pulltorefresh.PullToRefreshListView;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.GlideUtils;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The InflateParams suppression covers the null-parent inflation in onCreateView and getView; the
 * fragment is its own refresh listener, so pull gestures arrive in onRefresh.
 */
@SuppressLint("InflateParams")
public class FindListFragment extends LemoFragment implements MyPullToRefreshBase.OnRefreshListener<ListView> {

    /** 列表适配器 */
    private MyBaseAdapter adapter;
    /** 其他状态控件 */
    public View gif;
    /** 加载数据列表控件 */
    private ListView newsListView;
    /**分页新加载的数据数*/
    private int newSize;
    /** 刷新根布局 */
    RelativeLayout pull_layout;
    /** 列表刷新布局控件 */
    PullToRefreshListView pullListView;
    /** 新闻数据集合 */
    private List<News> newsList;
    /** 分页参数 */
    private int page = 1;
    /**标识是否还有更多新闻数据*/
    private boolean hasMore = true;
    /**防止多次加载分页数据*/
    private boolean isLoading = true;

    /**
     * 本界面UI和数据初始化
     */
    private void init(){
        /**初始化UI*/
        initView();
        /**初始化数据*/
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** 初始化UI和控件*/
        View view = inflater.inflate(R.layout.frg_news_layout, null);
        // gif is made visible in initView and hidden when the first-page request answers or fails,
        // or at once when there is no network.
        gif = view.findViewById(R.id.load_gif);
        pull_layout = (RelativeLayout) view.findViewById(R.id.pull_layout);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.news_list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init has to run here, after onCreateView, because initView and initData use the views
        // found there.
        super.onViewCreated(view, savedInstanceState);
        /** 初始化数据和UI*/
        init();
    }
    
    /**
     * UI和控件初始化
     * */
    void initView() {
        if (getActivity() != null) {
            gif.setVisibility(View.VISIBLE);
            // 刷新
            newsListView = pullListView.getRefreshableView();
            // Every pull gesture now calls onRefresh below.
            pullListView.setOnRefreshListener(this);
        }
    }
    /**
     * 数据初始化
     * */
    void initData() {
        // The adapter reads newsList through this field, so when the update listener later assigns
        // a new list, the adapter shows that list.
        newsList = new ArrayList<>();
        if(AppUtils.checkNetworkAvailable(getActivity())){
            pull_layout.setVisibility(View.VISIBLE);
            updateData();
        }else{
            // No request is queued in this branch and isLoading keeps its initial true, so later
            // pulls only stop the refresh indicator.
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            pull_layout.setVisibility(View.GONE);
            gif.setVisibility(View.GONE);
        }
    }
    /**
     * 请求服务器数据
     * */
    public void updateData() {
        // Set before queuing so a pull during this request is turned away by onRefresh.
        isLoading = true;
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        MyStringRequest request = new MyStringRequest(
                Request.Method.POST, LemoApiURL.APPURL_ARTICLE,
                updateNewsListener(), errorListener(),
                ClientInfo.build(getActivity())) {
            // Volley calls getParams when it builds the request body; the shared parameters come
            // from MyVolley.getParams and the page is added to them.
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> map = MyVolley.getParams();
                // This request always asks for page 1; a new first page sets the counter back to 1.
                map.put("page","1");
                return map;
            };
        };
        requestQueue.add(request);
    }

    /**
     * 首页新闻数据请求成功，刷新界面
     * */
    private Response.Listener<String> updateNewsListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity; touching views
                // or showing a toast then is skipped.
                if(isDetached()){
                    return;
                }
                if(getActivity() == null){
                    return;
                }
                gif.setVisibility(View.GONE);
                try {
                    Gson json = new Gson();
                    Results<News> results = json.fromJson(response,new TypeToken<Results<News>>(){}.getType());
                    // Success means code 0 with non-null data; any other result shows the server's
                    // msg text.
                    if(results.code ==0 && results.data != null){
                        // An identical list means nothing is redrawn, and page and hasMore stay as
                        // they were.
                        if(results.data.equals(newsList) && newsList != null){
                            isLoading = false;
                            pullListView.onRefreshComplete();
                            return;
                        }
                        newsList = results.data;
                        // Resetting page means the next pull sends page 2.
                        page = 1;
                        // The first success creates and attaches the adapter; later ones only
                        // notify it of the new list.
                        if(adapter == null){
                            adapter = new MyBaseAdapter();
                            newsListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            newsListView.setSelection(newsListView.getBottom());
                            pull_layout.setVisibility(View.VISIBLE);
                        }else{
                            adapter.notifyDataSetChanged();
                            pull_layout.setVisibility(View.VISIBLE);
                            newsListView.setSelection(newsListView.getBottom());
                        }
                    }else{
                        Toast.makeText(getActivity(), results.msg, Toast.LENGTH_SHORT).show();
                    }
                    isLoading = false;
                    pullListView.onRefreshComplete();
                    // Fewer than 15 rows marks the last page, e.g. 12 rows sets hasMore to false;
                    // this listener only ever sets it false, while the load-more listener sets it
                    // either way.
                    if(results.data != null && results.data.size() < 15){
                        hasMore = false;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    isLoading = false;
                    pullListView.onRefreshComplete();
                }
            }
        };
    }

    /**
     * 网络或服务器出错、刷新界面
     * */
    private Response.ErrorListener errorListener() {
        // Used for first-page failures directly and for load-more failures through the wrapper in
        // loadMoreData.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() == null){
                    return;
                }
                gif.setVisibility(View.GONE);
                isLoading = false;
                Toast.makeText(getContext(), "网络连接异常,请检查您的网络", Toast.LENGTH_SHORT).show();
                // Rows already shown stay; the list is hidden only when nothing was loaded.
                if(adapter == null){
                    pull_layout.setVisibility(View.GONE);
                }
                pullListView.onRefreshComplete();
            }
        };
    }
    
    /**
     * 请求加载分页数据
     * */
    @Override
    public void onRefresh(MyPullToRefreshBase<ListView> refreshView) {
        // isLoading starts true and is cleared when a response or error arrives, so a pull before
        // the first page arrives just stops the indicator. Pulling fetches the next page rather
        // than reloading page 1.
        if (!isLoading) {
            // page is advanced before the request is queued, and getParams reads it when the body
            // is built; after page 1, the first accepted pull sends page 2.
            isLoading = true;
            page++;
            loadMoreData();
        }else{
            pullListView.onRefreshComplete();
        }
    }
    
    /**
     * 加载分页数据
     * */
    protected void loadMoreData() {
        // Set here too, so the flag is true whenever this request is in the queue.
        isLoading = true;
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        MyStringRequest request = new MyStringRequest(
                Request.Method.POST, LemoApiURL.APPURL_ARTICLE,
                loadMoreListener(), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // For example, if page 3 fails, page drops back to 2 and the next pull
                        // sends 3 again.
                        page--;// 该页未取到,下次重取
                        // A new error listener does the shared handling: it clears isLoading,
                        // shows the toast and stops the indicator.
                        errorListener().onErrorResponse(error);
                    }
                },
                ClientInfo.build(getActivity())) {
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> map = MyVolley.getParams();
                map.put("page",page+"");
                return map;
            };
        };
        requestQueue.add(request);
    }

    /**
     * 分页数据获取请求成功，加载数据刷新界面
     * */
    private Response.Listener<String> loadMoreListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isDetached()){
                    return;
                }
                if(getActivity() == null){
                    return;
                }
                // Cleared before parsing so that even a malformed response lets the next pull go
                // ahead.
                isLoading = false;
                try {
                    Gson json = new Gson();
                    Results<News> results = json.fromJson(response,new TypeToken<Results<News>>(){}.getType());
                    if(results.code ==0 && results.data != null){
                        // Rows are appended only once the adapter exists; the redraw and scroll
                        // are handed to mHandler.
                        if(adapter != null) {
                            newsList.addAll(results.data);
                            newSize = results.data.size();
                            mHandler.sendEmptyMessage(0);
                        }
                        // Unlike the first-page listener, hasMore is set both ways here, so a full
                        // page of 15 turns it back on.
                        if(results.data.size() < 15){
                            hasMore = false;
                        }else{
                            hasMore = true;
                        }
                    }
                    pullListView.onRefreshComplete();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    pullListView.onRefreshComplete();
                    // The parse-error toast appears only when MyApp.DEVELOP is set; otherwise the
                    // failure is only printed.
                    if(MyApp.DEVELOP){
                        Toast.makeText(getActivity(), "首页商品解析错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the message's what value is not read.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            /**有数据加载完成，通知适配器刷新数据*/
            adapter.notifyDataSetChanged();
            // Because the adapter shows the list reversed, appended rows take positions 0 to
            // newSize-1; with 15 new rows this selects position 16, just below them.
            newsListView.setSelection(newSize + 1);
        }
    };

    /**
     * 首页分页数据适配器
     * */
    @SuppressLint("SimpleDateFormat")
    private class MyBaseAdapter extends BaseAdapter {

        public int getCount() {
            // A null list gives zero rows instead of an exception.
            return newsList == null ? 0 : newsList.size();
        }

        public Object getItem(int position) {
            // Rows are shown in reverse list order: with 20 items, position 0 shows index 19 and
            // position 19 shows index 0.
            return newsList.get(getCount() - position - 1);
        }

        public long getItemId(int position) {
            // The id is the row position, not an article identifier.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder as the tag, so the lookups below run
            // once per inflated row.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.find_item, null);
                holder.news_title = (TextView) convertView.findViewById(R.id.find_title);
                holder.find_from = (TextView) convertView.findViewById(R.id.find_from);
                holder.find_time = (TextView) convertView.findViewById(R.id.find_time);
                holder.find_content = (TextView) convertView.findViewById(R.id.find_content);
                holder.find_item = (LinearLayout) convertView.findViewById(R.id.find_item);
                holder.news_img = (ImageView) convertView.findViewById(R.id.find_img);
                // Integer division runs first: a height of 1920 px gives 1920/592 = 3, then 3*186
                // = 558 px for the image.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenTool.getHeightPx(getContext())/592*186);
                // setMargins takes pixels, so the bottom gap is 10 px whatever the screen density.
                lp.setMargins(0, 0, 0, 10);
                holder.news_img.setLayoutParams(lp);
                convertView.setTag(holder);
            }
            final News newsItem = (News) getItem(position);
            holder.news_title.setText(newsItem.article_title);
            holder.find_from.setText(newsItem.article_origin);
            // An empty or null origin falls back to a fixed label.
            if(TextUtils.isEmpty(newsItem.article_origin)){
                holder.find_from.setText("玩科技");
            }
            // The replacements are written back into the News object, so later binds of the same
            // item see text that is already converted; replaceAll treats these patterns as regular
            // expressions, but they contain no special characters.
            newsItem.article_abstract = newsItem.article_abstract.replaceAll("&rdquo;", "”");
            newsItem.article_abstract = newsItem.article_abstract.replaceAll("&ldquo;", "“");
            holder.find_content.setText(newsItem.article_abstract);
            // A new formatter is built for each bind and uses the device's default time zone.
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
            // The publish time is a string of seconds, multiplied to milliseconds: "1500000000"
            // becomes 1500000000000; a non-numeric string makes Long.parseLong throw
            // NumberFormatException.
            holder.find_time.setText(dateFormat.format(new Date(Long.parseLong(newsItem.article_publish_time)*1000)) + "");
            GlideUtils.getInstance().load(getActivity(), newsItem.article_imgsrc, holder.news_img, R.drawable.photoview_load);
            // The listener is set again on every bind, so a recycled row opens the article it
            // shows now, captured in the final newsItem.
            holder.find_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The article is added to the NewsDB cache before WebActivity is started with
                    // it under the "news" extra.
                    NewsDB.newCacheInstance(getActivity()).add(newsItem);
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("news",newsItem);
                    intent.putExtra("title", "");
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
    
    /**
     * Holds one row's child views, stored as the row's tag so getView can reuse them.
     */
    class ViewHolder {
        /** 条目布局 */
        LinearLayout find_item;
        /** 新闻标题控件 */
        TextView news_title;
        /** 新闻内容控件 */
        TextView find_content;
        /** 新闻图片控件 */
        ImageView news_img;
        /** 新闻来源控件 */
        TextView find_from;
        /** 发布时间控件 */
        TextView find_time;
    }

    /**
     * 接收订阅消息，刷新列表显示
     * @param news
     */
    @Subscribe
    public void doBack(News news){
        // Before the first page arrives there is no adapter, and only the refresh indicator is
        // stopped.
        if(adapter !=null){
            adapter.notifyDataSetChanged();
        }
        pullListView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the two calls pair
        // up.
        MobclickAgent.onPageStart("FindListFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindListFragment");
    }
}
