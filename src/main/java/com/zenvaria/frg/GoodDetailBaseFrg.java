/*
 * Shows one product's detail page: a picture pager with a position counter, the name, a buy price
 * and link, a list of shop guides, a like/share row, reply and feature lists, and a paged
 * price-history line chart for the chosen shop. The product comes from the host activity's intent
 * in onActivityCreated or as an Otto bus event, and doResult fills the views and calls
 * initLineChart. initLineChart posts a delayed compare request, and updateListener puts the
 * returned price page before or after the others in list_items, depending on isLeft. It then
 * rebuilds MyPagerAdapter, whose instantiateItem sets up a LineChart and passes the page to
 * setData, which builds labels and points through setTime and getYPrice. The fields currentName
 * (shop code), minTime and maxTime (request bounds) and product_position (guide whose pages fill
 * list_items) link these steps, and the like button changes local state first, which updateWant
 * and its listeners undo when the server call fails.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.adapter.MyGuideAdapter;
import com.zenvaria.adapter.ProductDetailAdapter;
import com.zenvaria.app.BUS;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.ComparePrice;
import com.zenvaria.bean.Goods;
import com.zenvaria.bean.Product;
import com.zenvaria.bean.Results;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.ProductDB;
import com.zenvaria.main.GoodDetailActivity;
import com.zenvaria.main.GoodsReplyDetail;
import com.zenvaria.main.LoginActivity;
import com.zenvaria.main.R;
import com.zenvaria.main.ViewPagerActivity;
import com.zenvaria.main.WebActivity;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.util.DateTool;
import com.zenvaria.util.DiaLogUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.GlideUtils;
import com.zenvaria.util.LoadImage;
import com.zenvaria.view.MyLoadViewPager;
import com.zenvaria.view.MyScrollView;
import com.zenvaria.view.MyTouchRelativerLayout;
import com.zenvaria.view.ScrollListView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh callback so the scroll view can call onRefresh, although
 * onActivityCreated sets the pull mode to DISABLED, so a drag does not start a refresh.
 */
public class GoodDetailBaseFrg extends LemoFragment implements MyPullToRefreshBase.OnRefreshListener<MyScrollView> {

    private View buy_view;
    private TextView goods_name;
    private MyScrollView sv;
    private PullToRefreshScrollView psv;
    private ScrollListView lv;
    /**
     * Handler bound to the looper of the thread that constructs the fragment. It only delays the
     * compare requests and the second initChart run, and onDestroy drops its pending posts and
     * sets it to null.
     */
    private MHandler mHandle = new GoodDetailBaseFrg.MHandler(this.getActivity());
    /**
     * Lets onMoveDown snap the scroll view to y = 10 only on the first downward move; after that
     * the flag stays false.
     */
    private boolean isFirst = true;
    /**
     * viewPager pages through the product thumbnails; viewPager_chart pages through price-history
     * charts, one page per entry of list_items.
     */
    private MyLoadViewPager viewPager, viewPager_chart;
    DiaLogUtils diaLogUtils;
    ImageView chart_loading;
    private TextView tv_position;
    private TextView tv_position_base;
    /**
     * ARGB colour for the current shop, written by setLineColor and read by setData for the line
     * and circles and by the selection label in MyPagerAdapter.
     */
    int baseColor;
    private Product product;
    private List<LineChart> mCharts = new ArrayList<LineChart>();
    private LineChart mChart;
    /**
     * Running lowest and highest price strings of the page being drawn; setData resets both to
     * null and getYPrice seeds them with the first bean's price before comparing the rest.
     */
    String minPrice;
    String maxPrice;
    /**
     * Thumbnail URLs shown by viewPager: a copy of the product's mini_list, or of image_list when
     * the product has no mini_list.
     */
    ArrayList<String> mini_list = new ArrayList<String>();
    /**
     * Shop code of the guide whose prices are charted. It stays null until the first request takes
     * it from goods_guide at the requested position, and a tap on another guide row replaces it.
     */
    private String currentName;
    MyTouchRelativerLayout mtr;
    private MyGuideAdapter guideAdapter;
    /**
     * Static so the static ImgFrg can put the full-size URL list into the ViewPagerActivity
     * intent; every instance of this fragment shares and overwrites the same list.
     */
    static ArrayList<String> image_list = new ArrayList<String>();
    /**
     * Direction of the latest request, read later by updateListener: true asks for history ending
     * at minTime and puts the page first, false uses maxTime and adds the page last.
     */
    private boolean isLeft = true;
    /**
     * Earliest timestamp of chart page 0, multiplied by 1000 before date conversion. It is 0 at
     * start and again after a guide tap, and setData sets it whenever it draws position 0.
     */
    long minTime = 0;
    long maxTime;
    /**
     * Sorted, duplicate-free timestamps of the page being drawn; setData clears it, setTime fills
     * it, and its order gives the x index of each point and label.
     */
    TreeSet<Long> timeSet = new TreeSet<Long>();
    private ScrollListView price_listview;

    /**
     * False while setData builds a chart and true once the data has been handed to the chart on
     * the UI thread.
     */
    boolean isFinish = true;
    /**
     * Copy of timeSet, taken by setTime only for pages with three or more prices.
     */
    private TreeSet<Long> oldSet = new TreeSet<Long>();
    private View layout_loading;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params from XML are not applied;
        // the view is kept in a field because initChart and the later setup steps look views up in
        // it.
        view = inflater.inflate(R.layout.frg_good_detail_base, null);
        // Must run after view is assigned, since initChart finds the chart panel and close button
        // inside it.
        initChart();
        viewPager_chart = (MyLoadViewPager) view.findViewById(R.id.viewpager_chartline);
        // When the chart pager reports a move to the left, MyOnMoveListener switches the
        // activity's outer pager to page 1.
        viewPager_chart.setOnMoveListener(new MyOnMoveListener());
        viewPager_chart.isChart = true;
        if (getActivity() != null) {
            // Gives the outer pager a reference to the chart pager through canMoveView. The cast
            // requires the host to be GoodDetailActivity; any other host throws
            // ClassCastException.
            if (((GoodDetailActivity) getActivity()).frg != null && ((GoodDetailActivity) getActivity()).frg.viewPager != null) {
                ((GoodDetailActivity) getActivity()).frg.viewPager.canMoveView = viewPager_chart;
            }
        }
        return view;
    }


    /**
     * Fills the feature grid with FeatureAdapter's five tiles, spaced 8dp both ways, and hides the
     * reply title and reply list.
     */
    private void initFeature() {
        GridView gridView = (GridView) view.findViewById(R.id.myGridView);
        gridView.setHorizontalSpacing(DimenTool.dip2px(getActivity(), 8));
        gridView.setVerticalSpacing(DimenTool.dip2px(getActivity(), 8));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setAdapter(new FeatureAdapter(getActivity()));

        TextView goods_reply_title = (TextView) view.findViewById(R.id.goods_reply_title);
        ScrollListView goods_reply_list = (ScrollListView) view.findViewById(R.id.goods_reply_list);
        goods_reply_title.setVisibility(View.GONE);
        goods_reply_list.setVisibility(View.GONE);
    }

    private LinearLayout fl_chart;

    /**
     * Looks up the chart panel and wires its close button. The empty click listener makes the
     * panel clickable, so taps on it are consumed and do not reach views behind it.
     */
    private void initChart() {
        fl_chart = (LinearLayout) view.findViewById(R.id.fl_chart);
        fl_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        view.findViewById(R.id.chart_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides both this panel and the activity's static gd_base_re overlay; a
                // guide row tap shows both again.
                fl_chart.setVisibility(View.GONE);
                GoodDetailActivity.gd_base_re.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds the reply list to MyReplyAdapter, and any row click opens GoodsReplyDetail with no
     * extras.
     */
    private void initReplyList() {
        ScrollListView goods_reply_list = (ScrollListView) view.findViewById(R.id.goods_reply_list);
        goods_reply_list.setAdapter(new MyReplyAdapter(getActivity()));
        goods_reply_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startActivity(new Intent(getActivity(), GoodsReplyDetail.class));
            }
        });
        // initChart runs again 200ms later.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                initChart();
            }
        }, 200);
    }

    /**
     * Scrolls to (10, 10) each time the page comes back and turns the share views clickable again,
     * because a share tap turns them off to block a second tap while the chooser is open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sv != null)
            sv.scrollTo(10, 10);
        if (share != null && ll_product_share != null) {
            share.setClickable(true);
            ll_product_share.setClickable(true);
        }
        // Starts Umeng page timing under the same name that onPause ends, so the two calls must
        // keep matching names.
        MobclickAgent.onPageStart("GoodDetailBaseFrg");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GoodDetailBaseFrg");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chart_loading = (ImageView) view.findViewById(R.id.chart_loading);
        psv = (PullToRefreshScrollView) view.findViewById(R.id.sv_view);
        // Pull-to-refresh is turned off, so onRefresh does not run from a drag.
        psv.setMode(MyPullToRefreshBase.Mode.DISABLED);
        for (int i = 0; i < 3; i++) {
            mCharts.add(new LineChart(getContext()));
        }
        layout_loading = view.findViewById(R.id.layout_loading);
        // The inner MyScrollView carries the bottom/top/move callbacks; only onMoveDown does
        // anything.
        sv = psv.getRefreshableView();
        sv.setOnBottomListener(new MyScrollView.OnbottomListener() {
            @Override
            public void onBottom(int height) {
            }

            @Override
            public void onTop() {
            }

            @Override
            public void onMoveDown(int move) {
                // The first downward move jumps to y = 10, and every later move leaves scrolling
                // alone because isFirst is cleared.
                if (isFirst)
                    sv.scrollTo(0, 10);
                isFirst = false;
            }

            @Override
            public void onScroll(int scrollView) {
            }
        });
        lv = (ScrollListView) view.findViewById(R.id.share_listview);
        viewPager = (MyLoadViewPager) view.findViewById(R.id.myviewpager);
        tv_position = (TextView) view.findViewById(R.id.tv_position);
        tv_position_base = (TextView) view.findViewById(R.id.tv_position_base);

        goods_name = (TextView) view.findViewById(R.id.goods_name);
        price_listview = (ScrollListView) view.findViewById(R.id.price_listview);
        // A tap on a guide row picks that shop's price history for the chart panel.
        price_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Tapping the row of the guide whose pages are already shown does nothing;
                // product_position changes only when the response for the new guide arrives.
                if (product_position != i) {
                    // Runs after the current layout pass: first every visible row goes white, then
                    // the tapped row gets the highlight colour.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int j = 0; j < price_listview.getChildCount(); j++) {
                                price_listview.getChildAt(j).findViewById(R.id.ll_guide).setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                            price_listview.getChildAt(i).findViewById(R.id.ll_guide).setBackgroundColor(Color.parseColor("#f5da11"));
                        }
                    });
                    // The product is read again from the activity intent, so the chart follows the
                    // intent's product even when a bus event has replaced the field.
                    product = (Product) getActivity().getIntent().getSerializableExtra("product");
                    // Resetting minTime makes the request ask with endtime 0 for the new shop.
                    minTime = 0;
                    // currentName has to be set before initLineChart, because the delayed request
                    // reads it for the shop parameter.
                    currentName = product.goods_guide.get(i).code;
                    initLineChart(product, i, true);
                    fl_chart.setVisibility(View.VISIBLE);
                    GoodDetailActivity.gd_base_re.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_price = (TextView) view.findViewById(R.id.price);
        btn_buy = (Button) view.findViewById(R.id.buy);
        product = (Product) getActivity().getIntent().getSerializableExtra("product");
        psv.setOnRefreshListener(this);
        mtr = (MyTouchRelativerLayout) view.findViewById(R.id.mtr);
        // Left arrow: step back one chart page, or on page 0 request the history that ends at
        // minTime; updateListener puts that page first and shows it.
        mtr.moveleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currenitem = viewPager_chart.getCurrentItem();
                if (currenitem > 0) {
                    viewPager_chart.setCurrentItem(currenitem - 1);
                } else {
                    product = (Product) getActivity().getIntent().getSerializableExtra("product");
                    initLineChart(product, product_position, true);
                    Log.i("onmovexx", "dad1");
                }
            }
        });
        // Right arrow: step forward while a later page exists. On the last page it only logs and
        // sends no request.
        mtr.moveright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currenitem = viewPager_chart.getCurrentItem();
                if (currenitem < list_items.size() - 1) {
                    viewPager_chart.setCurrentItem(currenitem + 1);
                } else {
                    Log.i("onmovexx", "dad");
                }

            }
        });
        mtr.setTag(0);
        // These renderer fields are static, so the 8dp offsets and the mtr reference apply to
        // every chart in the process.
        XAxisRenderer.yoffset = DimenTool.dip2px(getActivity(), 8);
        YAxisRenderer.yoffset = DimenTool.dip2px(getActivity(), 8);
        XAxisRenderer.tx_offset = DimenTool.dip2px(getActivity(), 0);
        XAxisRenderer.mtr = mtr;
        // First fill from the intent; the same method also receives later Product events from the
        // bus.
        if (product != null)
            doResult(product);
    }


    /**
     * Listener given to the chart pager; on a move to the left it sends the activity's outer pager
     * to page 1. It is synchronized on the listener instance, and nothing happens once the
     * fragment is detached.
     */
    public class MyOnMoveListener implements MyLoadViewPager.OnMoveListener {
        @Override
        public synchronized void onMoveLeft() {
            if (getActivity() != null)
                ((GoodDetailActivity) getActivity()).frg.viewPager.setCurrentItem(1);
        }

    }

    private List<ResolveInfo> mApps;
    private Button btn_buy;
    private TextView tv_price;

    /**
     * Builds a plain-text ACTION_SEND intent with the title as subject and
     * "share_title<TAB>share_url" as text; a null URL becomes the text "null", e.g.
     * "Kettle\tnull". The matching activities are kept in mApps, and the chooser opens for any
     * non-null result, even an empty list.
     */
    @SuppressLint("NewApi")
    public void setShareApps(Context context, String share_title, String share_url, String title) {//分享
        mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        intent.putExtra(Intent.EXTRA_TEXT, share_title + "\t" + share_url);
        // The flag is set on the send intent, so the app picked from the chooser starts as a new
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApps = context.getPackageManager().queryIntentActivities(intent, 0);

        if (mApps != null)
            startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Builds length explicit intents, one per entry of mApps in order. It needs setShareApps to
     * have run first and length no greater than mApps.size(), otherwise mApps.get throws.
     */
    public Intent[] addShareIntents(int length) {
        Intent[] arr = new Intent[length];
        for (int i = 0; i < arr.length; i++) {
            Intent target = new Intent();
            ResolveInfo mResolveInfo = mApps.get(i);
            ComponentName localComponentName = new ComponentName(
                    mResolveInfo.activityInfo.packageName,
                    mResolveInfo.activityInfo.name);
            target.setComponent(localComponentName);
            arr[i] = target;
        }
        return arr;
    }

    private View ll_product_share, share;
    private TextView tv_like;
    private ImageView mlike;

    /**
     * Without tbk the buy bar is hidden. Otherwise the price is shown as "￥" + price + "元", and a
     * double 20 prints as "￥20.0元". The buy button opens WebActivity with the tbk url.
     */
    protected void setView(final Product product) {
        showDeBugLog(product.toString());
        if (product.tbk == null) {//表示没有需要花钱买的地方
            buy_view.setVisibility(View.GONE);
        } else {
            buy_view.setVisibility(View.VISIBLE);
            double price = product.tbk.price;
            final String url = product.tbk.url;
            tv_price.setText("￥" + price + "元");
            btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Otto calls this for Product events, and onActivityCreated calls it directly. When the host
     * activity is flagged isRecycle it only recycles the last chart drawn; otherwise it fills the
     * views from the product.
     */
    @Subscribe
    public void doResult(Product product) {
        if (getActivity() != null && ((GoodDetailActivity) getActivity()).isRecycle) {
            if (mChart != null)
                mChart.recycle();

        } else if (product != null) {
            this.product = product;

            // Hands the product body to the scroll view's footer layout.
            psv.setFootLayoutIV(product.goods_body);

            List<Product> list = new ArrayList<Product>();
            list.add(product);

            // The chart's newest prices are asked for only until they are shown; a product posted
            // again (e.g. after a login) keeps the chart as it is.
            if (adapter == null)
                initLineChart(product, 0, true);

            // When mini_list is absent, the thumbnail pager shows a copy of image_list. The "/N"
            // count always comes from image_list, so a product without it shows no pictures.
            if (product.image_list != null) {
                assert product.image_list != null;
                tv_position_base.setText("/" + product.image_list.size());
                image_list.clear();
                image_list.addAll(product.image_list);
                if (product.mini_list != null) {
                    mini_list.clear();
                    mini_list.addAll(product.mini_list);
                } else {
                    mini_list = new ArrayList<String>(image_list);
                }
                // Creates a new thumbnail adapter on every call, so a later product replaces the
                // old pages.
                viewPager.setAdapter(new ProductDetailAdapter(getFragmentManager(), mini_list));
            }

            // Each call adds one more listener; every listener writes the same 1-based counter,
            // e.g. page 0 shows "1".
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    tv_position.setText("" + (position + 1));
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            goods_name.setText(product.goods_name);
            // The guide list adapter is built only for the first product; later products keep the
            // first product's rows.
            if (guideAdapter == null) {
                guideAdapter = new MyGuideAdapter(getContext(), product);
                price_listview.setAdapter(guideAdapter);
                guideAdapter.notifyDataSetChanged();
            }
            // The like/share row is rebuilt for every product, and the context check skips it once
            // the fragment is detached.
            if (product != null && getContext() != null) {
                mAdapter = new MyAdapter(getContext(), product);
                lv.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private MyAdapter mAdapter;

    /**
     * Saves the direction in isLeft, then after a 1 s delay posts goods_commonid, endtime and shop
     * to the compare URL. The field isLeft is read when the response arrives, so a second call
     * before then changes how the first response is placed.
     */
    private void initLineChart(final Product product, final int position, final boolean isLeft) {

        this.isLeft = isLeft;
        if (product != null)
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's thread 1000 ms after the call; onDestroy drops the
                    // post if it has not run yet.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("goods_commonid", product.goods_commonid + "");

                    if (isLeft) {
                        try {
                            // The converted date is only printed; a ParseException is logged and
                            // the request continues.
                            String time = DateTool.convertDateToString(minTime * 1000);
                            System.out.print(time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // endtime is sent in seconds as text, e.g. minTime 0 gives "0".
                        map.put("endtime", minTime + "");
                    } else {
                        map.put("endtime", maxTime + "");
                    }
                    // The shop code is taken from the guide list only while currentName is null.
                    // With no guides it stays null and the shop entry is null.
                    if (currentName == null) {
                        if (product.goods_guide != null && product.goods_guide.size() > 0)
                            currentName = product.goods_guide.get(position).code;
                    }
                    map.put("shop", currentName);

                    System.out.println("endtime" + minTime);
                    // The success listener is bound to position, which updateListener compares
                    // with product_position to decide whether to replace or extend the pages.
                    HttpCollection.requestDataforPost(getContext(), LemoApiURL.APPURL_GOODS_COMPARE, map, updateListener(position), errorListener());
                }
            }, 1000);
    }

    /**
     * Index into goods_guide of the guide whose pages are in list_items. It starts at 0 and
     * changes only in updateListener when a response for another position arrives.
     */
    int product_position;

    /**
     * Sets baseColor from the shop code; any code not in the list leaves the previous colour.
     */
    public void setLineColor() {
        if ("yhd".equals(currentName)) {
            baseColor = 0xff3ea7e3;
        } else if ("jd".equals(currentName)) {
            baseColor = 0xffd8271c;
        } else if ("tmall".equals(currentName)) {
            baseColor = 0xffa608da;
        } else if ("amazon".equals(currentName)) {
            baseColor = 0xff231f20;
        } else if ("gome".equals(currentName)) {
            baseColor = 0xff289816;
        } else if ("suning".equals(currentName)) {
            baseColor = 0xfffcaf16;
        }
    }


    /**
     * Turns one page of prices into chart data. setTime collects the times, getYPrice builds the
     * points, and the Y range and X labels come next. The chart is then filled on the UI thread.
     * position is the chart page index.
     */
    private void setData(List<ComparePrice.ComparePriceBean> comPrice, int position, LineChart chart) {
        mChart = chart;
        isFinish = false;
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        ArrayList<Entry> base = new ArrayList<>();
        timeSet.clear();
        minPrice = null;
        maxPrice = null;
        // size() runs before the null check below, so comPrice must not be null.
        comPrice.size();
        setTime(comPrice);
        Log.i("mintime", minTime + "::" + maxTime);
        LineDataSet set = null;
        if (comPrice != null) {
            ArrayList<Entry> yVals = getYPrice(comPrice, position);
            base.clear();
            base.addAll(yVals);
            set = new LineDataSet(yVals, null);
            // Every known shop code gets the same baseColor for line and circles; an unknown code
            // keeps the library's default colours.
            if ("yhd".equals(currentName)) {
                set.setColor(baseColor);
                set.setCircleColor(baseColor);
            } else if ("jd".equals(currentName)) {
                set.setColor(baseColor);
                set.setCircleColor(baseColor);
            } else if ("tmall".equals(currentName)) {
                set.setColor(baseColor);
                set.setCircleColor(baseColor);
            } else if ("amazon".equals(currentName)) {
                set.setColor(baseColor);
                set.setCircleColor(baseColor);
            } else if ("gome".equals(currentName)) {
                set.setColor(baseColor);
                set.setCircleColor(baseColor);
            } else if ("suning".equals(currentName)) {
                set.setColor(baseColor);
                set.setCircleColor(baseColor);
            }
            set.setCircleSize(3.0f);
            set.setDrawCircles(true);
            set.setDrawCircleHole(true);
        }

        YAxis leftAxis = mChart.getAxisLeft();
        if (product == null) {
            product = (Product) getActivity().getIntent().getSerializableExtra("product");
        }

        float yAxisGap;
        // The Y range uses the product's overall min and max, not this page's. Equal prices give a
        // gap of 10; otherwise min 80 and max 130 give a gap of 10 and an axis of 70 to 140.
        if (product.max_price == product.min_price)
            yAxisGap = (float) 10.00;
        else
            yAxisGap = (product.max_price - product.min_price) / 5f;

        leftAxis.setAxisMaxValue(product.max_price + yAxisGap);
        leftAxis.setAxisMinValue(product.min_price - yAxisGap);

        int labelCount = 5;
        if (timeSet.toArray().length >= labelCount) {
        }
        // true forces exactly five evenly spaced labels between the axis limits set above.
        leftAxis.setLabelCount(5, true);

        ArrayList<String> xVals = new ArrayList<String>();
        Object[] times = timeSet.toArray();
        // The 1000L makes the product a long: 2,592,000,000, which is above the int maximum.
        long monthTime = 1000L * 60 * 60 * 24 * 30;
        if (position == 0) {
            // Only page 0 moves minTime, to its earliest time, so a left move asks for history
            // before the first page.
            minTime = (long) times[0];
        }
        // With two or more times each label is built from its timestamp: if the first and last are
        // less than monthTime apart, the first five characters of the date string are dropped;
        // otherwise only the first seven are kept.
        if (times.length > 1) {
            for (int i = 0; i < times.length; i++) {
                try {
                    String time = null;
                    time = DateTool.convertDateToString((long) times[i] * 1000);

                    if (times.length != 1) {
                        if ((long) times[times.length - 1] - (long) times[0] < monthTime) {
                            time = time.substring(5);
                        } else {
                            time = time.substring(0, 7);
                        }
                    } else {
                        time = time.substring(5);
                    }
                    xVals.add(time);
                    // addData runs once per label, so dataSets gets the same set once per x value.
                    addData(set, dataSets);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With a single time the one point is copied to x index 1, so a flat two-point line is
            // drawn. The second label is the current time on the last page, or otherwise the time
            // of the last price on the next page.
            Entry entry = new Entry(base.get(0).getVal(), 1);
            base.add(entry);
            set.mYVals.add(entry);
            addData(set, dataSets);
            String time = null;
            String currentime = null;
            try {
                time = DateTool.convertDateToString((long) times[0] * 1000);
                if (position == list_items.size() - 1) {
                    currentime = DateTool.convertDateToString(System.currentTimeMillis());
                } else {
                    long nTime;
                    List<ComparePrice.ComparePriceBean> list = list_items.get(position + 1);
                    nTime = list.get(list.size() - 1).time;
                    currentime = DateTool.convertDateToString(nTime * 1000);
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            time = time.substring(5);
            currentime = currentime.substring(5);
            xVals.add(time);
            xVals.add(currentime);
        }

        try {
            LineData data = new LineData(xVals, dataSets);
            // setData is called from instantiateItem on the UI thread, so runOnUiThread runs this
            // at once. isFinish becomes true only after the chart has its data.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChart.setData(data);
                    isFinish = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //获取最大最小时间
    public void setTime(List<ComparePrice.ComparePriceBean> list) {
        if (list.size() == 1) {
            if (list.get(0).time < minTime || minTime == 0) {
                maxTime = list.get(0).time;
            }
            for (int i = 0; i < list.size(); i++) {
                timeSet.add(list.get(i).time);
            }
        } else if (list.size() == 2) {
            if (list.get(0).time < minTime || minTime == 0) {
                maxTime = list.get(0).time;
            }
            for (int i = 0; i < list.size(); i++) {
                timeSet.add(list.get(i).time);
            }
        } else {
            if (list.get(0).time < minTime || minTime == 0) {
                maxTime = list.get(0).time;
            }
            if (list.size() >= 1) {
                if (list.get(list.size() - 1).time < maxTime || maxTime == 0) {
                }
            }

            for (int i = 0; i < list.size(); i++) {
                timeSet.add(list.get(i).time);
            }
            oldSet.clear();
            oldSet.addAll(timeSet);
        }
    }


    /**
     * Gives one point per distinct time in timeSet. For index 0 and the last index the point uses
     * the last bean with that time, or the most recent match before it. Each middle index gets a
     * point for every bean with that time. Times {100,200,300} with prices "5","7","6" give
     * (5,0),(7,1),(6,2) and min "5", max "7".
     */
    public ArrayList<Entry> getYPrice(List<ComparePrice.ComparePriceBean> list, int position) {

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        ArrayList<Long> longs = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            longs.add(i, list.get(i).time);
        }
        Object[] times = timeSet.toArray();
        if (minPrice == null)
            minPrice = (list.get(0).price);
        if (maxPrice == null)
            maxPrice = (list.get(0).price);

        ComparePrice.ComparePriceBean base = list.get(0);

        for (int i = 0; i < times.length; i++) {

            for (int j = 0; j < longs.size(); j++) {
                // Prices are parsed with Float.parseFloat, so a non-numeric price string throws
                // NumberFormatException. The <= means an equal price also replaces the stored
                // minimum string.
                if (Float.parseFloat(list.get(j).price) <= Float.parseFloat(minPrice)) {
                    minPrice = list.get(j).price;
                }
                if (Float.parseFloat(list.get(j).price) > Float.parseFloat(maxPrice)) {
                    maxPrice = list.get(j).price;
                }
                if ((long) times[i] == longs.get(j)) {
                    base = list.get(j);
                    if (i == 0) {
                    } else if (i == times.length - 1) {
                    } else {
                        yVals.add(new Entry(Float.parseFloat(base.price), i));
                    }
                }
            }
            if (i == 0) {
                yVals.add(new Entry(Float.parseFloat(base.price), i));
            }
            // The i > 0 test keeps a one-time page from getting two points at index 0.
            if (i > 0 && i == times.length - 1) {
                yVals.add(new Entry(Float.parseFloat(base.price), i));
            }
        }

        return yVals;
    }

    /**
     * Applies the shared style (2px line, no value text, holo-blue fill at alpha 65, no circle
     * holes) and adds the set to dataSets.
     */
    public void addData(LineDataSet set, ArrayList<LineDataSet> dataSets) {
        set.setLineWidth(2f);
        set.setDrawValues(false);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setDrawCircleHole(false);
        dataSets.add(set);
    }


    /**
     * Adds no message handling, so it only runs Runnables posted to it; the stored context is not
     * read in the shown code.
     */
    private static class MHandler extends Handler {

        private Context context;

        public MHandler(Context con) {
            context = con;

        }
    }

    /**
     * One full-width picture page. The URL list is a static field that each newInstance replaces,
     * so all pages read the latest list, while the position survives in the arguments.
     */
    public static class ImgFrg extends Fragment {

        private int position;
        private static ArrayList<String> urls = new ArrayList<String>();

        public static ImgFrg newInstance(ArrayList<String> url, int position) {

            urls = url;

            ImgFrg frg = new ImgFrg();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            frg.setArguments(bundle);
            return frg;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle bundle = getArguments();
            position = bundle.getInt("position");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.gooddetail_image, null);
            // Square layout params whose side is the screen width in pixels.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DimenTool.getWidthPx(getActivity()), DimenTool.getWidthPx(getActivity()));
            ImageView imageView = (ImageView) view.findViewById(R.id.product_image);
            if (urls != null && urls.size() > 0) {
                // Asks Volley for the image at most one screen width wide, with 0 meaning no
                // height limit; no default or error image is set.
                MyVolley.getImageLoader().get(urls.get(position), GoodDetailBaseFrg.getImageListener(imageView, null, 0, 0), DimenTool.getWidthPx(getActivity()), 0);
            }
            imageView.setAdjustViewBounds(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ImgFrg.this.getContext(), ViewPagerActivity.class);
                    intent.putExtra("urls", image_list);
                    Object obj = view.getTag();
                    // The tag is the page position set below, so the viewer opens at the tapped
                    // picture with the shared image_list.
                    int index = (Integer) obj;
                    intent.putExtra("index", index);
                    ImgFrg.this.getContext().startActivity(intent);
                }
            });
            imageView.setLayoutParams(lp);
            imageView.setTag(position);
            return view;
        }
    }


    /**
     * Volley image callback. A bitmap becomes the view's background on API 16 and later, or its
     * image drawable on older versions. A response without a bitmap shows defaultImageResId, and
     * an error shows errorImageResId; a value of 0 skips either.
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView view, final ProgressBar progressBar, final int defaultImageResId, final int errorImageResId) {

        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);

                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    // setBackground exists from API 16; older versions use setImageDrawable, and
                    // the deprecated BitmapDrawable(Bitmap) constructor is why the warning is
                    // suppressed.
                    if (Build.VERSION.SDK_INT >= 16) {
                        BitmapDrawable bd = new BitmapDrawable(response.getBitmap());
                        view.setBackground(bd);
                    } else {
                        view.setImageDrawable(new BitmapDrawable(response.getBitmap()));
                    }
                } else if (defaultImageResId != 0) {
                    view.setBackgroundResource(defaultImageResId);

                }
            }
        };
    }

    /**
     * Chart pager adapter; it stays null until the first usable compare response. doResult reads
     * that null to decide whether to request prices, and updateListener reads it to choose between
     * the first-load and page-update paths.
     */
    MyPagerAdapter adapter;

    /**
     * Pages are the price lists in list_items, and the constructor points that outer field at its
     * argument. Returning POSITION_NONE makes notifyDataSetChanged rebuild every page.
     */
    class MyPagerAdapter extends PagerAdapter {

        int currentPosition;

        public MyPagerAdapter(List<List> list) {
            list_items = list;

        }

        @Override
        public int getCount() {
            return list_items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Remembers the last position built; it is passed to setData as the page index.
            currentPosition = position;
            View view = View.inflate(getContext(), R.layout.item_mchart, null);
            container.addView(view);
            final TextView tv = (TextView) view.findViewById(R.id.tv_desc);
            final ImageView iv = (ImageView) view.findViewById(R.id.iv_circle);
            LineChart mChart = (LineChart) view.findViewById(R.id.mchart);

            mChart.setDrawGridBackground(false);
            mChart.setDrawMarkerViews(true);

            mChart.setDescriptionColor(0xff999999);
            // Reads the product from the intent and labels the chart with the name of guide
            // product_position; that guide must exist in goods_guide.
            product = (Product) getActivity().getIntent().getSerializableExtra("product");
            Product.GoodsGuide guide = product.goods_guide.get(product_position);
            mChart.setDescription(product.goods_guide.get(product_position).name);
            mChart.setDescriptionPosition(DimenTool.dip2px(getActivity(), 140), DimenTool.dip2px(getActivity(), 20));
            mChart.setDescriptionTextSize(16.f);
            mChart.fitScreen();

            ((LineChartRenderer) mChart.mRenderer).setOnSeclectedListener(new LineChartRenderer.OnSeclectedListener() {
                @Override
                public void onSelected(float[] pt, Entry e, String x, Canvas c, List<Entry> entriest) {
                    tv.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.VISIBLE);
                    tv.setText("(" + x + "," + e.getVal() + ")");
                    tv.setTextColor(baseColor);
                    Paint p = new Paint();
                    p.setColor(baseColor);
                    // A switch on a String throws NullPointerException for a null value, so
                    // currentName must be set before a point is selected.
                    switch (currentName) {
                        case "yhd":
                            iv.setBackgroundResource(R.drawable.circle_chart_yhd_bg);
                            break;
                        case "jd":
                            iv.setBackgroundResource(R.drawable.circle_chart_jd_bg);
                            break;
                        case "tmall":
                            iv.setBackgroundResource(R.drawable.circle_chart_tm_bg);
                            break;
                        case "amazon":
                            iv.setBackgroundResource(R.drawable.circle_chart_am_bg);
                            break;
                        case "gome":
                            iv.setBackgroundResource(R.drawable.circle_chart_gm_bg);
                            break;
                        case "suning":
                            iv.setBackgroundResource(R.drawable.circle_chart_suning_bg);
                            break;
                    }
                    DimenTool.getWidthPx(getActivity());
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
                    FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) iv.getLayoutParams();
                    // Last point: the label goes 72dp to the left, below the point if the previous
                    // value is higher, otherwise 23dp above.
                    if (entriest != null && entriest.size() == e.getXIndex() + 1) {
                        if (entriest.get(e.getXIndex() - 1).getVal() > e.getVal())
                            lp.setMargins((int) pt[0] - DimenTool.dip2px(getActivity(), 72), (int) pt[1] + DimenTool.dip2px(getActivity(), 3), 0, 0);
                        else
                            lp.setMargins((int) pt[0] - DimenTool.dip2px(getActivity(), 72), (int) pt[1] - DimenTool.dip2px(getActivity(), 23), 0, 0);
                    } else if (e.getXIndex() == 0) {
                        if (entriest.get(1).getVal() > e.getVal())
                            lp.setMargins((int) pt[0] + DimenTool.dip2px(getActivity(), 3), (int) pt[1] + DimenTool.dip2px(getActivity(), 3), 0, 0);
                        else
                            lp.setMargins((int) pt[0] + DimenTool.dip2px(getActivity(), 3), (int) pt[1] - DimenTool.dip2px(getActivity(), 23), 0, 0);

                    } else if (entriest.size() >= 3) {
                        int index = e.getXIndex();
                        float y1 = entriest.get(index - 1).getVal();
                        float y2 = entriest.get(index + 1).getVal();
                        float y = e.getVal();

                        System.out.println("" + (y1 + y2 + y));
                        if (entriest.get(index - 1).getVal() > e.getVal() && entriest.get(index + 1).getVal() > e.getVal())
                            lp.setMargins((int) pt[0] + DimenTool.dip2px(getActivity(), 15), (int) pt[1] + DimenTool.dip2px(getActivity(), 3), 0, 0);
                        else if (entriest.get(index - 1).getVal() < e.getVal() && entriest.get(index + 1).getVal() < e.getVal())
                            lp.setMargins((int) pt[0] + DimenTool.dip2px(getActivity(), 15), (int) pt[1] - DimenTool.dip2px(getActivity(), 23), 0, 0);
                        else if (entriest.get(index - 1).getVal() < e.getVal() && entriest.get(index + 1).getVal() >= e.getVal())
                            lp.setMargins((int) pt[0] + DimenTool.dip2px(getActivity(), 25), (int) pt[1] + DimenTool.dip2px(getActivity(), 13), 0, 0);
                        else if (entriest.get(index - 1).getVal() >= e.getVal() && entriest.get(index + 1).getVal() <= e.getVal())
                            lp.setMargins((int) pt[0] + DimenTool.dip2px(getActivity(), 25), (int) pt[1] - DimenTool.dip2px(getActivity(), 23), 0, 0);

                    }
                    // The dot always sits 18dp right of and 3dp above the touched point.
                    lp2.setMargins((int) pt[0] + DimenTool.dip2px(getActivity(), 18), (int) pt[1] - DimenTool.dip2px(getActivity(), 3), 0, 0);

                    tv.setLayoutParams(lp);
                    iv.setLayoutParams(lp2);
                    // Each selection posts its own hide, so an earlier post can hide a label from
                    // a later selection within the same second.
                    tv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tv.getVisibility() == View.VISIBLE) {
                                tv.setVisibility(View.INVISIBLE);
                                iv.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 1000);
                }
            });

            //enable value highlighting
            mChart.setHighlightEnabled(true);

            // enable touch gestures
            mChart.setTouchEnabled(true);

            // Dragging and scaling are off, so the chart never pans or zooms and each page always
            // shows its whole series.
            mChart.setDragEnabled(false);
            mChart.setScaleEnabled(false);

            mChart.setPinchZoom(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.resetLabelsToSkip();

            xAxis.setDrawGridLines(false);

            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(0xff999999);
            xAxis.setTextSize(12f);
            xAxis.setYOffset(DimenTool.dip2px(getContext(), 3));
            xAxis.setTextColor(0xff999999);

            xAxis.setAvoidFirstLastClipping(true);

            mChart.getLegend().setEnabled(false);

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setTextSize(12f);
            leftAxis.setTextColor(0xff999999);
            leftAxis.setAxisLineColor(0xff999999);
            leftAxis.setXOffset(DimenTool.dip2px(getContext(), 3));
            // The axis limits are reset here; setData then sets fixed limits from the product's
            // prices.
            leftAxis.setStartAtZero(false);

            leftAxis.resetAxisMinValue();
            leftAxis.resetAxisMaxValue();

            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawAxisLine(true);
            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);
            // Fills the chart with this page's prices; currentPosition equals position at this
            // point.
            setData(list_items.get(position), currentPosition, mChart);

            // 500 ms after a page is built, the first time the chart pager is still hidden, the
            // loading image is hidden and the pager and arrows are shown.
            viewPager_chart.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager_chart.getVisibility() != View.VISIBLE) {
                        chart_loading.setVisibility(View.GONE);
                        mtr.setVisibility(View.VISIBLE);
                        viewPager_chart.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);//设置viewpager完全加载

            return view;
        }

    }

    /**
     * Parses the compare reply for the guide at position. The first usable reply creates the
     * pager. Later replies either replace the pages (another guide) or add one page at the start
     * or end, following isLeft. The shown page is the one just added.
     */
    private Response.Listener<String> updateListener(final int position) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies that arrive after the fragment has left its activity are ignored.
                if (isDetached() || getActivity() == null)
                    return;
                try {
                    Gson gson = new Gson();
                    // The TypeToken subclass keeps the generic type, so Gson fills data with
                    // ComparePriceBean objects and not maps.
                    Results<ComparePrice.ComparePriceBean> resultPrice = gson.fromJson(response, new TypeToken<Results<ComparePrice.ComparePriceBean>>() {
                    }.getType());
                    // Only code 0 with at least one price is used; any other result changes
                    // nothing.
                    if (resultPrice.data != null && !resultPrice.data.isEmpty() && resultPrice.code == 0) {
                        if (items == null)
                            return;
                        if (adapter == null) {
                            items.clear();
                            items.addAll(resultPrice.data);
                            // On first load product_position stays 0, which matches the position
                            // doResult requested.
                            list_items.add(0, resultPrice.data);
                            adapter = new MyPagerAdapter(list_items);
                            viewPager_chart.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            viewPager_chart.setCurrentItem(0);
                        } else {
                            // A reply for another guide clears the old pages first, so list_items
                            // only holds one guide's history.
                            if (product_position != position) {
                                product_position = position;
                                list_items.clear();
                            }
                            // Left pages go first, so index 0 holds the oldest history. E.g. pages
                            // [A, B] plus an older C give [C, A, B], and C is shown.
                            if (isLeft)
                                list_items.add(0, resultPrice.data);
                            else
                                list_items.add(resultPrice.data);
                            adapter = new MyPagerAdapter(list_items);
                            viewPager_chart.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            if (isLeft)
                                viewPager_chart.setCurrentItem(0);
                            else
                                viewPager_chart.setCurrentItem(list_items.size() - 1);
                        }
                        // Runs after the adapter is set up and updates baseColor for the shop in
                        // currentName.
                        setLineColor();
                    } else {
                        if (adapter == null)
                            return;
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // The parse-error toast appears only in develop builds; otherwise the error is
                    // only logged.
                    if (MyApp.DEVELOP)
                        Toast.makeText(getActivity(), "比价解析错误", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Chart pages in time order, one price list per page, all for guide product_position; the raw
     * List type stores the bean lists without a type argument.
     */
    List<List> list_items = new ArrayList<>();
    /**
     * Copy of the prices from the first usable reply.
     */
    private List<ComparePrice.ComparePriceBean> items = new ArrayList<ComparePrice.ComparePriceBean>();
    private int count = 1;

    /**
     * Shows a network-error toast while the fragment is attached; the chart keeps its current
     * pages.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "网络连接异常,请检查您的网络", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Sends the like state: want 1 or 2 as operate, want_price as price, and ismsg. getUser() must
     * not be null, which the like click checks before calling here.
     */
    private void updateWant(final Product product) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("auth", getUser().auth);
        params.put("goods_id", product.goods_id + "");
        params.put("operate", product.want + "");
        params.put("price", product.want_price);
        params.put("ismsg", product.ismsg + "");

        HttpCollection.requestDataforPost(getActivity().getApplicationContext(), LemoApiURL.WANT, params, wantListener(product), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network error the local change is undone: a like becomes an unlike (icon,
                // text colour, DB row removed, want 2) and an unlike becomes a like again.
                if (product.want == 1) {
                    mlike.setBackgroundResource(R.drawable.good);
                    tv_like.setTextColor(0xff333333);
                    ProductDB.newInstance(getContext()).delete(product.goods_id);
                    product.want = 2;
                } else {
                    mlike.setBackgroundResource(R.drawable.good_selected);
                    tv_like.setTextColor(0xffe01d19);
                    ProductDB.newInstance(getContext()).add(product);
                    product.want = 1;
                }
                showToast("网络异常，请检查网络设置");
            }
        });
    }


    /**
     * Server code 1 is treated as failure and undoes the local change the same way the network
     * error does. Any other code, or a missing code (optInt gives 0), keeps the change, and bad
     * JSON is only logged.
     */
    private Response.Listener<String> wantListener(final Product product) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                Log.i("want", arg0);
                try {
                    JSONObject jo = new JSONObject(arg0);
                    int code = jo.optInt("code");
                    if (code == 1) {
                        showToast("网络异常，请检查网络设置");

                        if (product != null) {
                            if (product.want == 1) {
                                ProductDB.newInstance(getContext()).delete(product.goods_id);
                                mlike.setBackgroundResource(R.drawable.good);
                                tv_like.setTextColor(0xff333333);

                                product.want = 2;
                            } else {
                                ProductDB.newInstance(getContext()).add(product);
                                mlike.setBackgroundResource(R.drawable.good_selected);
                                tv_like.setTextColor(0xffe01d19);
                                product.want = 1;

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }


    /**
     * Opens the target-price dialog. collect_price must parse as a float, and a missing want_price
     * defaults to 90% of it, e.g. "200" gives "180.0".
     */
    private void showWantDialog(final Product product) {
        diaLogUtils = DiaLogUtils.createDialog(getActivity());
        float goods_price = Float.parseFloat(product.collect_price);
        if (product.want_price == null) {
            product.want_price = (goods_price * 0.9) + "";
        }
        diaLogUtils.setPrice(product, goods_price, Float.parseFloat(product.want_price), product.ismsg);
        diaLogUtils.setConfirmClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Confirm copies the dialog's price and message choice into the product, sends the
                // like, and rebuilds the like row through mAdapter.
                product.want_price = diaLogUtils.want_price + "";
                product.ismsg = diaLogUtils.ismsg;
                updateWant(product);
                diaLogUtils.dismiss();
                mAdapter.notifyDataSetChanged();

                diaLogUtils = null;
            }


        });

        diaLogUtils.setCancelClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel sends nothing: after 50 ms the icon goes back to unliked and want is set
                // to 2.
                mlike.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mlike.setBackgroundResource(R.drawable.good);
                        tv_like.setTextColor(0xff333333);
                    }
                }, 50);
                product.want = 2;
                diaLogUtils.dismiss();
                diaLogUtils = null;
            }

        });

        // The dialog cannot be dismissed by back or outside taps, so one of the two buttons must
        // close it.
        diaLogUtils.setCancelable(false);
        diaLogUtils.show();
    }

    /**
     * Ends the refresh at once and posts an empty ArrayList<String> on the bus for any subscriber
     * of that type.
     */
    @Override
    public void onRefresh(MyPullToRefreshBase<MyScrollView> le) {
        psv.onRefreshComplete();
        BUS.getBus().post(new ArrayList<String>());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        psv.clearMyLayout();
        // Drops the delayed compare requests and the second initChart run. The handler is then
        // null, so initLineChart must not be called after this.
        mHandle.removeCallbacksAndMessages(null);
        mHandle = null;
    }

    /**
     * Reply list with five rows. Each row has a square picture pager, a round avatar, and a child
     * reply list with a "more" link that opens GoodsReplyDetail.
     */
    private class MyReplyAdapter extends BaseAdapter {
        private Context context;

        public MyReplyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.goods_reply_item, null);
                holder.goods_vp_re = (RelativeLayout) convertView.findViewById(R.id.goods_vp_re);
                holder.goods_img_vp = (MyLoadViewPager) convertView.findViewById(R.id.goods_img_vp);
                holder.goods_img_vp_pos = (TextView) convertView.findViewById(R.id.goods_img_vp_pos);
                holder.goods_img_vp_num = (TextView) convertView.findViewById(R.id.goods_img_vp_num);
                holder.goods_content = (TextView) convertView.findViewById(R.id.goods_content);
                holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
                holder.goods_time = (TextView) convertView.findViewById(R.id.goods_time);
                holder.goods_head = (ImageView) convertView.findViewById(R.id.goods_head);
                holder.goods_zan_img = (ImageView) convertView.findViewById(R.id.goods_zan_img);
                holder.gr_child_reply_list = (ScrollListView) convertView.findViewById(R.id.gr_child_reply_list);
                holder.goods_more = (TextView) convertView.findViewById(R.id.goods_more);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Pager side is five sevenths of the screen width, using integer division: 1080 px
            // gives 5400 / 7 = 771.
            int w = metrics.widthPixels * 5 / 7;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
            holder.goods_img_vp.setLayoutParams(params);
            holder.goods_img_vp.setAdapter(new MyGoodsReplyPagerAdapter(context, w));
            // Every bind adds another page listener, so a recycled row ends up with several; each
            // writes the same 1-based counter.
            holder.goods_img_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    holder.goods_img_vp_pos.setText((position + 1) + "");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            GlideUtils.getInstance().LoadCircleBitmap(context, "http://f.hiphotos.baidu.com/image/pic/item/b151f8198618367ac7d2a1e92b738bd4b31ce5af.jpg", holder.goods_head, R.drawable.login_ing, 0);
            String xxx = "有子评论";
            // xxx is compared with the same literal it holds, so every row shows the child list
            // and the "more" link.
            if ("有子评论".equals(xxx)) {
                holder.goods_more.setVisibility(View.VISIBLE);
                holder.gr_child_reply_list.setVisibility(View.VISIBLE);

                holder.gr_child_reply_list.setAdapter(new MyChildReplyAdapter(getActivity()));
            } else {
                holder.goods_more.setVisibility(View.GONE);
                holder.gr_child_reply_list.setVisibility(View.GONE);
            }
            holder.goods_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, GoodsReplyDetail.class));
                }
            });
            return convertView;
        }

        class ViewHolder {
            RelativeLayout goods_vp_re;
            MyLoadViewPager goods_img_vp;
            TextView goods_img_vp_pos, goods_img_vp_num, goods_content, goods_name, goods_time, goods_more;
            ImageView goods_head, goods_zan_img;
            ScrollListView gr_child_reply_list;
        }
    }

    /**
     * Fifty pages, each a center-cropped ImageView loading the same image URL; pages are removed
     * from the container when destroyed.
     */
    private class MyGoodsReplyPagerAdapter extends PagerAdapter {
        private Context context;
        private int w;

        public MyGoodsReplyPagerAdapter(Context context, int w) {
            this.context = context;
            this.w = w;
        }

        @Override
        public int getCount() {
            return 50;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LoadImage.getImage(iv, "http://d.hiphotos.baidu.com/image/pic/item/43a7d933c895d143b6171f2571f082025aaf0756.jpg");

            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * Child replies with ten rows. Each row's text is "nickname_1 回复  nickname_2: content", where
     * each part is a ShuoMClickableSpan.
     */
    private class MyChildReplyAdapter extends BaseAdapter {
        private Context context;

        public MyChildReplyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gr_child_reply_item, null);
                viewHolder.gr_child_reply_content = (TextView) convertView.findViewById(R.id.gr_child_reply_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String nick1 = "nickname_1";
            String nick2 = "nickname_2";
            String content = "这是内容吗";
            SpannableString spanName_A = new SpannableString(nick1);
            SpannableString spanName_B = new SpannableString(nick2);
            SpannableString spanContent = new SpannableString(content);
            ClickableSpan clickNick1 = new ShuoMClickableSpan("自己");
            ClickableSpan clickNick2 = new ShuoMClickableSpan("别人");
            ClickableSpan clickContent = new ShuoMClickableSpan(content);
            spanName_A.setSpan(clickNick1, 0, nick1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanName_B.setSpan(clickNick2, 0, nick2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanContent.setSpan(clickContent, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            viewHolder.gr_child_reply_content.setText("");
            viewHolder.gr_child_reply_content.append(spanName_A);
            // "0" never equals "1", so the reply form with the second nickname is always used.
            if ("0".equals("1")) {
                viewHolder.gr_child_reply_content.append("");
                viewHolder.gr_child_reply_content.append("");
            } else {
                viewHolder.gr_child_reply_content.append(" 回复  ");
                viewHolder.gr_child_reply_content.append(spanName_B);
            }
            viewHolder.gr_child_reply_content.append(": ");
            viewHolder.gr_child_reply_content.append(spanContent);
            // LinkMovementMethod is what sends touches to the ClickableSpans; without it, the
            // spans would not get clicks.
            viewHolder.gr_child_reply_content.setMovementMethod(LinkMovementMethod.getInstance());
            return convertView;
        }

        /**
         * Shows the same toast for any position; the stored position is not read.
         */
        private class OnTextViewClick implements View.OnClickListener {
            private int position;

            public OnTextViewClick(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                showToast("点击了内容...");
            }
        }

        class ViewHolder {
            TextView gr_child_reply_content;
        }
    }

    /**
     * Span whose uid picks colour and toast: the two fixed uid keys draw grey 0xff999999, and
     * anything else draws 0xff666666. updateDrawState does not call super, so the default link
     * colour and underline are not applied.
     */
    public class ShuoMClickableSpan extends ClickableSpan {

        String uid;

        public ShuoMClickableSpan(String uid) {
            this.uid = uid;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if ("自己".equals(uid)) {
                ds.setColor(0xff999999);
            } else if ("别人".equals(uid)) {
                ds.setColor(0xff999999);
            } else {
                ds.setColor(0xff666666);
            }
        }

        @Override
        public void onClick(View widget) {
            if ("自己".equals(uid)) {
                showToast("我是自己人");
            } else if ("别人".equals(uid)) {
                showToast("点击了别人");
            } else {
                showToast("这是内容...");
            }
        }
    }

    /**
     * Feature grid adapter: five tiles with the same label, white centred text on feature_bg,
     * padded 12dp left and 8dp elsewhere.
     */
    public class FeatureAdapter extends BaseAdapter {

        private Context mContext;

        public FeatureAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Goods getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.gr_child_reply_item, null);
                holder.content = (TextView) convertView.findViewById(R.id.gr_child_reply_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.content.setPadding(DimenTool.dip2px(mContext, 12), DimenTool.dip2px(mContext, 8), DimenTool.dip2px(mContext, 8), DimenTool.dip2px(mContext, 8));
            holder.content.setBackgroundResource(R.drawable.feature_bg);
            holder.content.setTextColor(getResources().getColor(R.color.white));
            holder.content.setGravity(Gravity.CENTER);
            holder.content.setText("性价比高(126)");

            return convertView;
        }

        class ViewHolder {

            TextView content;

        }

    }


    /**
     * Single-row like/share bar. Each getView inflates a fresh row and stores its like icon, like
     * text and share views in the outer fields, so the like and share callbacks work on the row
     * bound last.
     */
    class MyAdapter extends BaseAdapter {

        private Product product;
        private Context context;

        public MyAdapter(Context context, Product product) {
            this.context = context;
            this.product = product;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            view = View.inflate(context, R.layout.list_share_like, null);
            View ll_like = view.findViewById(R.id.ll_product_like);
            final ImageView like = (ImageView) view.findViewById(R.id.iv_product_like);
            tv_like = (TextView) view.findViewById(R.id.tv_like);
            mlike = like;
            like.setBackgroundResource(R.drawable.good);
            // The liked look is shown only for a logged-in user with want 1; otherwise the row
            // keeps the unliked icon.
            if (getUser() != null && product.want == 1) {
                like.setBackgroundResource(R.drawable.good_selected);
                tv_like.setTextColor(0xffe01d19);
            }

            ll_product_share = view.findViewById(R.id.ll_product_share);

            share = view.findViewById(R.id.product_share);
            ll_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a logged-in user the login screen starts from the activity with
                    // request code 10, so the activity's onActivityResult receives the result.
                    if (getUser() == null) {
                        Intent in = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivityForResult(in, 10);
                    } else {
                        if (product != null) {

                            if (product.want == 1) {

                                // Unlike: after 50 ms the icon shows unliked, want becomes 2 and
                                // the change is sent at once.
                                like.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        like.setBackgroundResource(R.drawable.good);
                                        tv_like.setTextColor(0xff333333);
                                        product.want = 2;
                                        updateWant(product);
                                    }
                                }, 50);
                            } else {
                                // Like: the current price and the time in seconds are recorded
                                // first, because showWantDialog parses collect_price. The request
                                // is sent only when the dialog is confirmed.
                                product.collect_price = product.goods_price;
                                product.collect_time = System.currentTimeMillis() / 1000;
                                like.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        like.setBackgroundResource(R.drawable.good_selected);
                                        tv_like.setTextColor(0xffe01d19);
                                        product.want = 1;
                                        showWantDialog(product);
                                    }
                                }, 50);
                            }
                        }
                    }
                }
            });
            ll_product_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product != null) {
                        // Both share views are turned off until onResume turns them on. The URL
                        // comes from the first guide, or the tbk link when there are no guides, or
                        // is null; goods_guide must not be null.
                        share.setClickable(false);
                        ll_product_share.setClickable(false);
                        String shareUrl = null;
                        if (product.goods_guide.size() == 0) {
                            if (product.tbk != null) {
                                shareUrl = product.tbk.url;
                            }
                        } else {
                            Product.GoodsGuide guide = product.goods_guide.get(0);
                            shareUrl = guide.url;
                        }
                        setShareApps(getContext(), product.goods_name, shareUrl, product.brand_name);

                    }
                }
            });
            // Same action as the share row above, for the share icon itself.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product != null) {
                        share.setClickable(false);
                        ll_product_share.setClickable(false);
                        String shareUrl = null;
                        if (product.goods_guide.size() == 0) {
                            if (product.tbk != null) {
                                shareUrl = product.tbk.url;
                            }
                        } else {
                            Product.GoodsGuide guide = product.goods_guide.get(0);
                            shareUrl = guide.url;
                        }
                        setShareApps(getContext(), product.goods_name, shareUrl, product.brand_name);

                    }
                }
            });

            return view;
        }
    }

}
