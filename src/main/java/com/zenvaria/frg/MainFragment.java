/*
 * Drives the home screen: it shows a banner list, a two-column goods grid inside a pull-to-refresh
 * scroll view and a device-info strip. Cached banners come from a local database before fresh
 * banners and the first goods page are requested over HTTP. Goods paging is tracked through page,
 * hasMore and isLoading, which the refresh, scroll, load-more and error paths all read and write,
 * so a callback must clear isLoading before another request can start. Scrolling to the top or
 * down animates the width of the activity's search box through one shared ValueAnimator. A nested
 * fragment renders one banner image that opens a list, article or goods screen when tapped.
 */
package com.zenvaria.frg;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.adapter.BannerAdapter;
import com.zenvaria.adapter.GoodsAdapter;
import com.zenvaria.adapter.MainFrgAdapter;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.BannerBean;
import com.zenvaria.bean.Goods;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Results;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.BannerDB;
import com.zenvaria.main.GoodDetailActivity;
import com.zenvaria.main.ListActivity;
import com.zenvaria.main.MainActivity;
import com.zenvaria.main.R;
import com.zenvaria.main.WebActivity;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase.Mode;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase.OnRefreshListener;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.view.BannerView;
import com.zenvaria.view.DynamicScaleImageView;
import com.zenvaria.view.MyScrollView;
import com.zenvaria.view.MyScrollView.OnbottomListener;
import com.zenvaria.view.VerticalImageSpan;
import com.zenvaria.viewpagerindicator.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页Fragment
 */
@SuppressLint("NewApi")
@TargetApi(VERSION_CODES.GINGERBREAD_MR1)
public class MainFragment extends LemoFragment implements OnClickListener,
        OnScrollListener, OnRefreshListener<MyScrollView> {

    /**
     * Goods page last requested: reset to 1 by updateProduct, incremented before each load-more
     * request and decremented when that request fails, so the same page is asked for again next
     * time.
     */
    private int page = 1;
    private boolean isUpdate;
    private BannerView bannerView;
    private List<BannerBean> beans;
    /**
     * Set true when the scroll view reports its top and false at its bottom; onRefresh treats a
     * pull while this is true and scrollY is 0 as a pull-down refresh.
     */
    private boolean isTopOrBottom = true;
    // 首页图片列表
    private GridView gridView;
    // 数据集合
    private List<Goods> listProducts;
    /**
     * Created by the first successful goods response and cleared in onDestroyView, so a recreated
     * view binds a new adapter to its new grid.
     */
    GoodsAdapter mAdapter;
    private PullToRefreshScrollView pullGridView;
    // 标记列表滚动状态
    private boolean scrollFlag = false;
    /**
     * Last parsed banner response, overwritten by every banner reply.
     */
    private Results<BannerBean> results;
    /**
     * Last parsed goods response; onRefresh reads it to decide whether any goods have loaded yet.
     */
    private Results<Goods> resultsproducts;
    private MyScrollView scrollView;
    private View view;
    private int footerHeight;
    private CirclePageIndicator indicator;
    public boolean isTouch;
    private int lastVisibleItemPosition;
    private MainFrgAdapter pageAdapter;
    private ViewPager viewPager;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root is kept in a field because onActivityCreated finds every child view through it.
        view = inflater.inflate(R.layout.frg_main, null);
        return view;
    }

    /**
     * Wires the views, starts the banner, device-info and goods requests, and installs the
     * handlers that animate the search box and open banner targets. It needs the host to be
     * MainActivity, since it casts getActivity() and reads its content, rect, search and isExpend
     * members.
     */
    @SuppressLint({
            "NewApi", "ClickableViewAccessibility"
    })
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iv_title = (ImageView) view.findViewById(R.id.iv_title);
        hint_layout = view.findViewById(R.id.hint_layout);
        pull_layout = view.findViewById(R.id.pull_layout);
        btn_reload = (Button)view.findViewById(R.id.btn_reload);
        lv_banner = (ListView)view.findViewById(R.id.listview_banner);
        btn_reload.setOnClickListener(this);
        pullGridView = (PullToRefreshScrollView) view
                .findViewById(R.id.staggeredGridView);
        // Both pull directions are enabled; onRefresh tells a pull-down refresh from a pull-up
        // load-more by the scroll position, not by the direction.
        pullGridView.setMode(Mode.BOTH);
        scrollView = pullGridView.getRefreshableView();
        scrollView.setOnBottomListener(new OnbottomListener() {

            @Override
            public void onTop() {
                // Reaching the top marks the box as expanded in the activity and widens it back to
                // its full right edge.
                isTopOrBottom = true;
                ((MainActivity) getActivity()).isExpend = true;
                startAnimation(true);
            }

            @Override
            public void onBottom(int move) {
                isTopOrBottom = false;
            }

            @Override
            public void onMoveDown(int move) {
                // The first nonzero reading of the box's right edge is cached in right, and the
                // activity's rect gets the full bounds once; both stay fixed afterwards.
                if (right == 0) {
                    right = content.getRight();
                    if (right != 0 && getActivity() != null &&((MainActivity) getActivity()).rect == null) {
                        ((MainActivity) getActivity()).rect = new Rect(content.getLeft(),content.getTop(),content.getRight(),content.getBottom());
                    }
                }
                // length is the box height; it serves as the box height and also as the collapsed
                // width.
                if(length == 0) {
                    length = content.getBottom() - content.getTop();
                }
                // The collapsed rectangle is a square of side length at the box's left edge: for
                // left 50, top 80 and bottom 200, length is 120 and rect.right is 170.
                if(rect == null && content.getBottom() !=0) {
                    rect = new Rect(content.getLeft(),content.getTop(),content.getLeft() + length,content.getBottom());
                }
                ((MainActivity) getActivity()).isExpend = false;
                // Shrinks the box from right down to rect.right; startAnimation ignores this while
                // the box is already collapsed.
                startAnimation(false);
            }

            @Override
            public void onScroll(int move) {

            }
        });
        gridView = (GridView) view.findViewById(R.id.myGridView);
        // Cached banners are shown first, and beans must hold that cached list before
        // updateBanner's reply is compared with it.
        updateLocalBanner();
        updateBanner();//从服务器更新获取广告数据
        gridView.setNumColumns(2);
        listProducts = new ArrayList<Goods>();
        bannerLayout = view.findViewById(R.id.banner_layout);
        // 取消GridView的滚动条
        gridView.setVerticalScrollBarEnabled(false);
        TextView phone_info = (TextView) bannerLayout.findViewById(R.id.phone_info);
        phone_info.setText(Build.MODEL);
        // Besides filling the strip, this sets brand, which updateProduct sends below, so it must
        // run before the goods request.
        loadPhoneData(phone_info);
        bannerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        pullGridView.setOnRefreshListener(MainFragment.this);
        // content is the activity's search box; the animations below resize it through FrameLayout
        // params.
        content = ((MainActivity) getActivity()).content;
        content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same one-time measurement as in onMoveDown, so a tap before any scrolling still
                // has right and length.
                if (right == 0) {
                    right = content.getRight();
                    if (right != 0 && getActivity() != null&&((MainActivity) getActivity()).rect == null) {
                        ((MainActivity) getActivity()).rect = new Rect(content.getLeft(),content.getTop(),content.getRight(),content.getBottom());
                    }
                }
                if(length == 0) {
                    length = content.getBottom() - content.getTop();
                }
                // The top offset in dp is 4 below API 19 and 29 from API 19 on.
                int top = 4;
                if(Build.VERSION.SDK_INT >= 19) {
                    top = 29;
                }
                if(searchRect == null) {
                    // searchRect is built once in pixels from dp values; at a density of 2 its
                    // right edge is 600 px.
                    searchRect = new Rect(DimenTool.dip2px(getContext(), 19),DimenTool.dip2px(getContext(), top),DimenTool.dip2px(getContext(), 300),DimenTool.dip2px(getContext(), 63));
                }
                
                ((MainActivity) getActivity()).search.requestFocus();
                // When the box is collapsed it animates towards searchRect only if the visible
                // fragment is a FenLeiFrg, and otherwise the activity shows its search at once; an
                // expanded box always animates towards searchRect.
                if(!isExpend) {
                    if(((MainActivity) getActivity()).getVisibleFragment() instanceof FenLeiFrg) {
                        content.clearAnimation();
                        startAnimationShowSearch(false);
                    } else {
                        ((MainActivity) getActivity()).setSearchShow();
                    }
                } else {
                    content.clearAnimation();
                    startAnimationShowSearch(false);
                }
            }
        });
        // 判断网络是否有连接
        if (AppUtils.checkNetworkAvailable(getActivity())) {
            hint_layout.setVisibility(View.GONE);
            pull_layout.setVisibility(View.VISIBLE);
            updateProduct();
        } else {
            hint_layout.setVisibility(View.VISIBLE);
            pull_layout.setVisibility(View.GONE);
        }
        lv_banner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against beans because the adapter may have been built
                // with a null list when the cache was empty.
                if(beans != null&&position < beans.size()) {
                    BannerBean item = beans.get(position);
                    // Type "1" opens goods details with goods_id parsed as an integer; on a
                    // NumberFormatException the screen still starts, just without that extra.
                    if ("1".equals(item.getType())) {
                        //商品
                        Intent intent = new Intent(getContext(),
                                GoodDetailActivity.class);
                        try {
                            intent.putExtra("goods_id", Integer.valueOf(item.getGoods_id()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        getContext().startActivity(intent);
                    } else if("2".equals(item.getType())) {
                        //文章
                        Intent intent = new Intent(getContext(),WebActivity.class);
                        // The article screen receives the banner's fields copied into a News
                        // object plus the title.
                        News newsItem = new News();
                        newsItem.article_title = item.getTitle();
                        newsItem.article_url = item.getLink_url();
                        newsItem.share_url = item.getShare_url();
                        newsItem.article_imgsrc = item.getImg_url();
                        newsItem.article_class = item.getArticle_class();
                        newsItem.article_origin = item.getArticle_origin();
                        newsItem.article_publish_time = item.getArticle_publish_time();
                        intent.putExtra("news", newsItem);
                        intent.putExtra("title", item.getTitle());
                        getContext().startActivity(intent);
                    } else if("3".equals(item.getType())) {
                        //列表
                        Intent intent = new Intent(getContext(),WebActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    public void setBanner() {

    }

    /**
     * True while a banner or goods request is in flight; both kinds share it, so whichever reply
     * arrives first clears it.
     */
    private boolean isLoading;
    private ListView lv_banner;
    private View bannerLayout;
    private boolean isShowSearch;
    private View pull_layout;
    private Button btn_reload;
    private View hint_layout;
    /**
     * Brand sent with each goods request; set by loadPhoneData from saved preferences or
     * Build.BRAND.
     */
    private String brand;

    /**
     * 加载更多分页数据
     */
    protected void loadMoreData() {
        // Set before sending so scroll and refresh triggers do not start a second page while this
        // one is pending.
        isLoading = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("brand", brand);
        HttpCollection.requestDataforPost(getActivity(),
                LemoApiURL.APPURL_GOODS_FEATURED, map,
                loadMoreListener(), new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        page--;// 该页未取到,下次重取
                        // The shared handler then clears isLoading, stops the refresh indicator
                        // and shows a toast.
                        errorListener().onErrorResponse(volleyError);
                    }
                });
    }

    private Response.Listener<String> loadMoreListener() {
        return new Response.Listener<String>() {
            public void onResponse(String string) {
                // A reply that arrives after the fragment has left its activity is dropped, since
                // it would touch views and a null context.
                if (isDetached() || getActivity() == null)
                    return;
                try {
                    resultsproducts = new Gson().fromJson(string,
                            new TypeToken<Results<Goods>>() {
                            }.getType());
                    if (resultsproducts.data != null
                            && resultsproducts.code == 0) {
                        // With no adapter yet, the received page becomes the backing list;
                        // otherwise it is appended to the list the adapter already holds.
                        if (mAdapter == null) {
                            listProducts = resultsproducts.data;
                            mAdapter = new GoodsAdapter(getActivity(),
                                    listProducts, false);
                            gridView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            listProducts.addAll(resultsproducts.data);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    isLoading = false;
                    // Code 1 or missing data ends paging; the footer text then tells the user
                    // there is no more.
                    if (resultsproducts.code == 1 || resultsproducts.data == null) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    pullGridView.onRefreshComplete();
                    if (!hasMore) {
                        pullGridView.showFootLayoutTV(true);
                    } else {
                        pullGridView.showFootLayoutTV(false);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (MyApp.DEVELOP) {
                        Toast.makeText(getActivity(), "首页商品解析错误",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * 更新轮播图片 
     */
    public void updateBanner() {
        // Shares isLoading with the goods requests, so a refresh pull is ignored until this reply
        // or its error arrives.
        isLoading = true;
        HttpCollection.requestDataforPost(getActivity(),
                LemoApiURL.APPURL_BANNER, null,
                updateBannerlistener(), errorListener());
    }
    
    private Response.Listener<String> updateBannerlistener() {
        return new Response.Listener<String>() {
            public void onResponse(String string) {
                try {
                    results = new Gson().fromJson(string,
                            new TypeToken<Results<BannerBean>>() {
                            }.getType());
                    // The adapter is replaced and the list saved to the database only when the
                    // server list differs from the current one by List.equals; a nonzero code
                    // shows the server's message instead.
                    if (results.code == 0) {
                        if (!beans.equals(results.data)) {
                            beans = results.data;
                            lv_banner.setAdapter(new BannerAdapter(iv_title, beans, getContext()));
                            lv_banner.setSelection(0);
                            // Saved so updateLocalBanner can show these banners on the next start
                            // before the network replies.
                            BannerDB.newInstance(getActivity()).add(beans);
                        }
                    } else {
                        Toast.makeText(getActivity(), results.msg,
                                Toast.LENGTH_SHORT).show();
                    }
                    isLoading = false;
                    pullGridView.onRefreshComplete();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private ImageView iv_title;
    private void updateLocalBanner() {
        // With an empty or missing cache, the adapter is built with a null list.
        beans = BannerDB.newInstance(getActivity()).getAll();
        if (beans != null && beans.size() > 0) {
            lv_banner.setAdapter(new BannerAdapter(iv_title, beans, getContext()));
            lv_banner.setSelection(0);
        } else {
            lv_banner.setAdapter(new BannerAdapter(iv_title, null, getContext()));
            lv_banner.setSelection(0);
        }
    }

    /**
     * 更新商品列表
     */
    public void updateProduct() {
        // Resets paging to the first page and assumes more pages until the reply says otherwise.
        isLoading = true;
        page = 1;
        hasMore = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("brand", brand);
        HttpCollection.requestDataforPost(getActivity(),
                LemoApiURL.APPURL_GOODS_FEATURED, map,
                updateListener(), errorListener());
    }

    private Response.Listener<String> updateListener() {
        return new Response.Listener<String>() {
            @SuppressLint("NewApi")
            public void onResponse(String string) {
                if (isDetached() || getActivity() == null)
                    return;
                pullGridView.setVisibility(View.VISIBLE);
                try {
                    resultsproducts = new Gson().fromJson(string,
                            new TypeToken<Results<Goods>>() {
                            }.getType());
                    if (resultsproducts.data != null
                            && resultsproducts.code == 0) {
                        // An unchanged first page skips rebuilding the grid and only ends loading
                        // and the refresh indicator.
                        if (resultsproducts.data.equals(listProducts)
                                && listProducts != null) {
                            isLoading = false;
                            pullGridView.onRefreshComplete();
                            return;
                        }
                        // Clearing and refilling the same list instance lets notifyDataSetChanged
                        // update an existing adapter without building a new one.
                        listProducts.clear();
                        listProducts.addAll(resultsproducts.data);
                        if (mAdapter == null) {
                            mAdapter = new GoodsAdapter(getActivity(),
                                    listProducts, false);
                            gridView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // A page holds 15 items, so a shorter first page is the last one: 12 items
                        // set hasMore false, 15 leave it true.
                        if (resultsproducts.data.size() < 15) {
                            hasMore = false;
                        } else if (resultsproducts.data.size() >= 15) {
                            hasMore = true;
                        }

                    }
                    isLoading = false;
                    pullGridView.onRefreshComplete();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (MyApp.DEVELOP) {
                        Toast.makeText(getActivity(), "首页商品解析错误",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * 请求出错监听
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                // Every failed request ends loading and the refresh indicator so the next pull or
                // scroll can retry; the toast is shown only while attached.
                isLoading = false;
                pullGridView.onRefreshComplete();
                if(getActivity()!=null){
                    Toast.makeText(getActivity(), "网络连接异常,请检查您的网络",
                            Toast.LENGTH_SHORT).show();
                }
                if (isLastRow && hasMore) {}
            }
        };
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the next onActivityCreated path creates an adapter for the new GridView.
        mAdapter = null;
    }

    /**
     * Set by onScroll and read by onScrollStateChanged to decide when to load the next page.
     */
    private boolean isLastRow; // 是否滑到最后一行
    private Timer timer;
    private boolean hasMore;

    @Override
    public void onClick(View v) {
        // The retry button re-requests goods and banners and swaps the hint for the list without
        // checking the network again.
        updateProduct();
        updateBanner();
        hint_layout.setVisibility(View.GONE);
        pull_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // scrollFlag is true only while the finger is dragging the list.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            scrollFlag = true;
        } else {
            scrollFlag = false;
        }

        // When scrolling comes to rest on the last row, no request is pending and more pages
        // exist, the next page is loaded.
        if (isLastRow && scrollState == SCROLL_STATE_IDLE && !isLoading
                && hasMore) {

            page++;
            loadMoreData();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // 判断是否滑到最后一行
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && firstVisibleItem + visibleItemCount != 0) {
            isLastRow = true;
        } else {
            isLastRow = false;
        }
    }

    @Override
    public void onRefresh(
            MyPullToRefreshBase<MyScrollView> refreshView) {
        // If no goods have loaded, a goods request starts whatever the pull direction.
        if ((resultsproducts == null || listProducts == null
                || listProducts.size() == 0 || resultsproducts.data == null || resultsproducts.data
                        .size() == 0) && !isLoading) {
            updateProduct();
        }

        // If the check above just started a request, isLoading is now true and this branch only
        // ends the indicator, so no duplicate request is sent.
        if (isTopOrBottom && scrollView.getScrollY() == 0) {// 下拉刷新
            if (!isLoading) {
                updateProduct();
                updateBanner();
            } else {
                pullGridView.onRefreshComplete();
            }
        } else if (!isLoading && hasMore && scrollView.getScrollY() > 0) {
            page++;
            loadMoreData();
        } else {
            // Every other case ends the indicator so it does not keep spinning.
            pullGridView.onRefreshComplete();
        }
    }
    
    /**
     * Shared by both animation methods; starting one cancels whatever the other was running.
     */
    ValueAnimator animator;
    private View content;
    
    int down = 0;
    int top = 0;
    /**
     * Collapsed square bounds measured from the box; startAnimation needs it set before its first
     * run.
     */
    Rect rect;
    /**
     * Target bounds for the search reveal in pixels, built on the first tap of the box.
     */
    public Rect searchRect;
    /**
     * Full right edge of the box; 0 means it has not been measured yet.
     */
    int right;
    int length;
    boolean animationFinish = true;
    /**
     * Current target state of the box; startAnimation returns at once when asked for the state it
     * already has.
     */
    public boolean isExpend = true;
    @SuppressLint("NewApi")
    public void startAnimation(boolean isExpend) {
        // Runs only from API 11 on and only on a change of state, so repeated top or move-down
        // events do not restart the animation.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB
                &&this.isExpend != isExpend){
            this.isExpend = isExpend;
            if(animator !=null){
                animator.cancel();
                if(isExpend){
                    // Expanding runs from the collapsed right edge to the full one; collapsing
                    // runs the other way.
                    animator = ValueAnimator.ofFloat(rect.right, right);
                }else{
                    animator = ValueAnimator.ofFloat(right,rect.right);
                }
                animator.setInterpolator(new LinearInterpolator());
            }else{
                if(isExpend){
                    animator = ValueAnimator.ofFloat(rect.right, right);
                }else{
                    animator = ValueAnimator.ofFloat(right,rect.right);
                }
                 animator.setInterpolator(new LinearInterpolator());
            }
            animator.addUpdateListener(new AnimatorUpdateListener() {         
                @SuppressLint("NewApi")
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float f = (Float) animation.getAnimatedValue(); 
                    float y = Float.parseFloat(f.toString());
                    // The animated float is truncated to whole pixels.
                    int mRight = (int)y;
                    // Top margin in dp is 2 below API 19 and 29 from API 19 on.
                    int top = 2;
                    if(Build.VERSION.SDK_INT >= 19) {
                        top = 29;
                    }
                    if(MainFragment.this.isExpend){
                        // Width grows by how far mRight has passed rect.right: with length 120,
                        // rect.right 170 and right 700, it runs from 120 at the start to 650 at
                        // the end.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(length + mRight - rect.right, length);
                        lp.setMargins(DimenTool.dip2px(getActivity(), 19), DimenTool.dip2px(getActivity(), top), DimenTool.dip2px(getActivity(), 19), 0);
                        content.setLayoutParams(lp);
                        // The last frame yields exactly the end value, so this equality marks
                        // completion.
                        if(mRight==right){
                            animationFinish = true;
                            animator.cancel();
                            // After an expansion, a pending isShow request shows the activity's
                            // search and resets the box to a length by length square.
                            if(isShow) {
                                ((MainActivity) getActivity()).setSearchShow() ;
                                isShow = false;
                                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(length, length);
                                lp2.setMargins(DimenTool.dip2px(getActivity(), 19), DimenTool.dip2px(getActivity(), top), DimenTool.dip2px(getActivity(), 19), 0);
                                content.setLayoutParams(lp2);
                            } 
                        }
                        
                    }else{
                        // Collapsing sets the width to mRight minus rect.left, so at the end it is
                        // 170 minus 50, which equals length.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mRight - rect.left, length);
                        lp.setMargins(DimenTool.dip2px(getActivity(), 19), DimenTool.dip2px(getActivity(), top), DimenTool.dip2px(getActivity(), 19), 0);
                        content.setLayoutParams(lp);
                        if(mRight==rect.right){
                            animationFinish = true;
                            animator.cancel();
                        } 
                    }
                }
            });
            animator.setDuration(500);
            animator.start();
            // Cleared after start; the update callback sets it true again on the frame that
            // reaches the end value.
            animationFinish = false;
        }
    }
   
    @SuppressLint("NewApi")
    public void startAnimationShowSearch(boolean isExpend) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            // Records the direction for the update callback, which reads the field rather than the
            // argument.
            this.isShowSearch = isExpend;
            if(animator !=null){
                animator.cancel();
                if(isExpend){
                    // Animates between the search target edge and the full right edge, like
                    // startAnimation but against searchRect.
                    animator = ValueAnimator.ofFloat(searchRect.right, right);
                }else{
                    animator = ValueAnimator.ofFloat(right,searchRect.right);
                }
                animator.setInterpolator(new LinearInterpolator());
            }else{
                if(isExpend){
                    animator = ValueAnimator.ofFloat(searchRect.right, right);
                }else{
                    animator = ValueAnimator.ofFloat(right,searchRect.right);
                }
                 animator.setInterpolator(new LinearInterpolator());
            }
            animator.addUpdateListener(new AnimatorUpdateListener() {
                @SuppressLint("NewApi")
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float f = (Float) animation.getAnimatedValue();
                    float y = Float.parseFloat(f.toString());
                    int mRight = (int) y;
                    int top = 2;
                    if(Build.VERSION.SDK_INT >= 19) {
                        top = 29;
                    }
                    if (MainFragment.this.isShowSearch) {                       
                        // Width is the current edge minus the 19 dp left margin, so the box keeps
                        // a fixed left side while its right edge moves.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mRight - DimenTool.dip2px(getActivity(), 19), length);
                        lp.setMargins(DimenTool.dip2px(getActivity(), 19), DimenTool.dip2px(getActivity(), top), DimenTool.dip2px(getActivity(), 19), 0);
                        content.setLayoutParams(lp);
                        if (mRight == right) {
                            animationFinish = true;
                            animator.cancel();
                            if (isShow) {
                                ((MainActivity) getActivity()).setSearchShow();
                                isShow = false;
                                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(length, length);
                                lp2.setMargins(DimenTool.dip2px(getActivity(), 19), DimenTool.dip2px(getActivity(), top), DimenTool.dip2px(getActivity(), 19), 0);
                                content.setLayoutParams(lp2);
                            }
                        }
                    } else {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mRight - DimenTool.dip2px(getActivity(), 19), length);
                        lp.setMargins(DimenTool.dip2px(getActivity(), 19), DimenTool.dip2px(getActivity(), top), DimenTool.dip2px(getActivity(), 19), 0);
                        content.setLayoutParams(lp);
                        // Once the box has shrunk to the search target, the activity shows its
                        // search.
                        if (mRight == searchRect.right) {
                            animationFinish = true;
                            animator.cancel();
                            ((MainActivity) getActivity()).setSearchShow();
                        }
                    }
                }
            });
            // Shorter than the 500 ms expand and collapse animation.
            animator.setDuration(200);
            animator.start();
            animationFinish = false;
        }
    }
    
    /**
     * When set, the next completed expansion shows the activity's search and squares the box, then
     * clears this flag.
     */
    public boolean isShow;
    
    /**
     * 下载机型logo并显示在机型名称前
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
        /**
         * The context is held weakly so a slow download does not keep the activity alive;
         * onPostExecute returns early once it is gone.
         */
        private WeakReference<Context> weakReference;
        private String model;
        private TextView phone_info;

        public DownloadImageTask(Context context, TextView phone_info, String model) {
            weakReference = new WeakReference<Context>(context);
            this.phone_info = phone_info;
            this.model = model;
        }

        protected Drawable doInBackground(String... location) {
            // Runs off the main thread and uses only the first URL passed to execute.
            return AppUtils.loadImageFromNetwork(location[0]);
        }

        protected void onPostExecute(Drawable result) {
            Context context = weakReference.get();
            if (context == null)
                return;
            // The first four characters, "logo", are later replaced by the image span, leaving a
            // space before the model name.
            SpannableString msp = new SpannableString("logo " + model);

            if (result != null) {
                int mHeight = result.getIntrinsicHeight();
                int mWidth = result.getIntrinsicWidth();
                int i = DimenTool.dip2px(context, 16);
                // Icons at least 16 dp tall, or with no intrinsic height, keep their natural size;
                // this check also means the division below never sees 0.
                if (mHeight >= i || mHeight == 0) {
                    result.setBounds(0, 0,
                            result.getIntrinsicWidth(),
                            result.getIntrinsicHeight());
                } else {
                    // Smaller icons scale by a whole-number factor: with a 32 px target and height
                    // 10, the factor is 3, so the width triples and the height becomes 32.
                    int ih = i / mHeight;
                    int iw = mWidth * ih;
                    result.setBounds(0, 0, iw, i);
                }
                msp.setSpan(new VerticalImageSpan(result), 0, 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                phone_info.setText(msp);
            } else {
                // A failed download shows the model name without a logo.
                phone_info.setText(model);
            }
        }
    }

    /**
     * Banner广告页面Fragment
     */
    public static class ImgFrg extends Fragment {

        /**
         * The banner travels in the arguments bundle so it is restored when the system recreates
         * the fragment.
         */
        public static ImgFrg newInstance(BannerBean banner) {
            ImgFrg frg = new ImgFrg();
            Bundle bundle = new Bundle();
            bundle.putSerializable("banner", banner);
            frg.setArguments(bundle);
            return frg;
        }

        private BannerBean banner;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            banner = (BannerBean) getArguments().getSerializable("banner");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // The page is built in code, with a full-size layout holding one image.
            RelativeLayout layout = new RelativeLayout(getActivity());
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(lp);

            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            DynamicScaleImageView imageView = new DynamicScaleImageView(
                    getActivity(),true);
            // The image is fetched through Volley's shared image loader.
            imageView.setImageUrl(
                    banner.getImg_url(),
                    MyVolley.getImageLoader());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ScaleType.FIT_XY);
            layout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap opens by type: "3" the list screen, "2" an article and "1" goods
                    // details.
                    if ("3".equals(banner.getType())) {
                        Intent intent = new Intent(getActivity(),ListActivity.class);
                        startActivity(intent);
                    } else if("2".equals(banner.getType())) {
                        Intent intent = new Intent(getActivity(),WebActivity.class);
                        News newsItem = new News();
                        newsItem.article_title = banner.getTitle();
                        newsItem.article_url = banner.getLink_url();
                        newsItem.article_imgsrc = banner.getImg_url();
                        newsItem.article_class = banner.getArticle_class();
                        newsItem.article_origin = banner.getArticle_origin();
                        newsItem.article_publish_time = banner.getArticle_publish_time();
                        intent.putExtra("news", newsItem);
                        intent.putExtra("title", banner.getTitle());
                        startActivity(intent);
                    } else if("1".equals(banner.getType())) {
                        Intent intent = new Intent(getActivity(),
                                GoodDetailActivity.class);
                        intent.putExtra("goods_id", Integer.valueOf(banner.getGoods_id()));
                        startActivity(intent);
                    }
                }
            });
            return layout;
        }
    }

    /**
     * Refreshes banners and then the first goods page.
     */
    public void updateData() {
        updateBanner();
        updateProduct();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer; onPause ends it, so the two must stay paired.
        MobclickAgent.onPageStart("MainFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainFragment");
    }
    
    private void loadPhoneData(final TextView phone_info) {
        // Both saved values are used together: if either brand or model is empty, both fall back
        // to the device's Build values.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences( "phone", Context.MODE_PRIVATE);
        brand = sharedPreferences.getString("brand", null);
        String model = sharedPreferences.getString("model", null);
        
        if(TextUtils.isEmpty(brand) || TextUtils.isEmpty(model)) {
            brand = android.os.Build.BRAND;
            model = android.os.Build.MODEL;
        }
        
        TelephonyManager tm = (TelephonyManager)getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);   
        // The line number can be null, and the mobile field is then left out of the request.
        String phoneNumber = tm.getLine1Number();
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceid", Build.DEVICE);
        map.put("os_version", Build.VERSION.RELEASE); 
        map.put("app_version", AppUtils.getVersionCode(getActivity())); 
        map.put("source", AppUtils.getAppMetaData(getActivity(), "UMENG_CHANNEL")); 
        map.put("phone_brand", Build.BRAND); 
        map.put("phone_model",Build.MODEL); 
        // Screen size is sent as width*height in the window's units.
        map.put("screen", AppUtils.getWindowWidth(getActivity()) +"*"+ AppUtils.getWindowHeight(getActivity()) ); 
        if(phoneNumber!=null)
            map.put("mobile", phoneNumber); 
        map.put("token", "YOUR_API_TOKEN"); 
        HttpCollection.requestDataforPost(getActivity(),
                LemoApiURL.APPURL_PHONE, map,
                new Response.Listener<String>() {
                    public void onResponse(String string) {
                        if(string!=null){
                            try {
                                JSONObject json = new JSONObject(string);
                                if(json!=null){
                                    int code = json.optInt("code");
                                    JSONObject data = json.optJSONObject("data");
                                    if(code==0&&data!=null){
                                        // These locals shadow the fields, so the server's brand
                                        // does not change the brand sent with goods requests.
                                        String brand = data.optString("brand");
                                        String model = data.optString("model");
                                        String logo = data.optString("logo");
                                        // optString returns an empty string rather than null for a
                                        // missing key, so an empty logo shows the model name as
                                        // plain text.
                                        if(model!=null&&logo!=null&&!"".equals(logo)){
                                         // A logo URL starts a download that draws the logo in
                                         // front of the model name.
                                         new DownloadImageTask(getActivity(),phone_info,model).execute(logo);
                                        }else{
                                          phone_info.setText(model);
                                        }
                                    }else{
                                        // A nonzero code or missing data shows the device model
                                        // instead.
                                        phone_info.setText(Build.MODEL);
                                    }
                                }else{
                                    phone_info.setText(Build.MODEL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                phone_info.setText(Build.MODEL);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the user is told, and the strip falls back to the device
                        // model.
                        showToast("机型logo获取失败!");
                        phone_info.setText(Build.MODEL);
                    }
                });
    }
    
    /**
     * Scrolls back to the top; it does nothing before the view has been set up.
     */
    public void go_head() {
        if(scrollView!=null){
            scrollView.scrollTo(0, 0);
        }
        
    }

}
