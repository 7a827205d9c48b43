/*
 * Shows a horizontal strip of filter tabs, one for each Filter in a Results, where tapping a tab
 * opens a drop-down grid of that filter's options. init must be called before use: it stores the
 * data, builds one option-selection map per filter, inflates the layout and wires the tab click.
 * Tapping a tab records it as open on the HorizontalListView, redraws the tabs so the open one
 * looks attached, fills a MoveGridLayout with that filter's options and shows it in a popup at
 * most 286dp high. Choosing an option posts request parameters built by Filter.getParm on the BUS
 * and closes the popup. On dismiss the tab's isSelected flag is updated and the open-tab state is
 * cleared, and an optional bottom view is shown only while the popup is open.
 */
package com.zenvaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvaria.app.BUS;
import com.zenvaria.bean.Filter;
import com.zenvaria.bean.Results;
import com.zenvaria.main.R;
import com.zenvaria.util.DimenTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenleiShaiXuanLayout extends LinearLayout {
    private PopupWindow popupWindow;
    private HorizontalListView hList;
    private Results<Filter> datas;
    private MyAdapter adapter;
    /**
     * One map per filter, at the same index as datas.data, mapping option index to whether that
     * option is checked; created fresh in init.
     */
    private List<HashMap<Integer, Boolean>> isSelected;
    /**
     * Gets a false entry for each filter index in initSelectedMap.
     */
    private HashMap<Integer, Boolean> isPopShow = new HashMap<Integer, Boolean>();
    private MoveGridLayout class_grid;
    /**
     * Read and filled by MyOnClickListener: rects collects target rectangles, and newRects maps a
     * rectangle to the index of a class_grid child.
     */
    List<Rect> rects = new ArrayList<Rect>();
    Map<Rect, Integer> newRects = new HashMap<Rect, Integer>();
    private MySelectedListener listener;
    /**
     * Optional view passed to init, made VISIBLE when the popup shows and GONE when it is hidden
     * from hideShowPop or a repeated tab tap.
     */
    private View ll_botom;
    public Results<Filter> results;

    @SuppressLint("NewApi")
    public FenleiShaiXuanLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);

    }

    public FenleiShaiXuanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FenleiShaiXuanLayout(Context context) {
        super(context);
    }

    /**
     * Appends rather than replaces, so indexes line up with data.data only when isSelected starts
     * empty, as init ensures. Example: filters with 3 and 2 options add {0:false,1:false,2:false}
     * and {0:false,1:false}.
     */
    public void initSelectedMap(Results<Filter> data) {
        for (int i = 0; i < data.data.size(); i++) {
            HashMap<Integer, Boolean> mChildCheck = new HashMap<Integer, Boolean>();
            isPopShow.put(i, false);
            for (int q = 0; q < data.data.get(i).datalist.size(); q++) {
                mChildCheck.put(q, false);
            }
            isSelected.add(mChildCheck);
        }
    }

    /**
     * Null until the first tab tap creates the popup.
     */
    public PopupWindow getpopWindow() {
        return popupWindow;
    }

    /**
     * Does nothing when no popup exists or it is not showing; dismissing runs the dismiss listener
     * set in init, which updates the tab's selected flag.
     */
    public void hideShowPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (null != ll_botom) {
                ll_botom.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("NewApi")
    public void init(final Results<Filter> data, View bottom) {
        this.results = data;
        this.ll_botom = bottom;
        isSelected = new ArrayList<HashMap<Integer, Boolean>>();
        initSelectedMap(results);
        datas = results;
        View v = inflate(getContext(), R.layout.shaixuan_view, this);
        hList = (HorizontalListView) v.findViewById(R.id.shaixuan_list);
        adapter = new MyAdapter();
        hList.setAdapter(adapter);
        hList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Kept across taps: mPosition is the tab opened last, and convertView holds the popup
            // content, inflated once and reused for every tab.
            int mPosition;
            View convertView;

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // a second tap on the open tab only closes its popup
                if (popupWindow != null && popupWindow.isShowing()) {
                    if (null != ll_botom) {
                        ll_botom.setVisibility(View.GONE);
                    }

                    popupWindow.dismiss();
                    if (mPosition == position) {

                        return;
                    }
                }
                // Marks the tapped tab as open on the list so both the list and the adapter's
                // getView draw it in its open form.
                hList.isClick = true;
                hList.mPosition = position;
                hList.postInvalidate();
                hList.view = view;
                mPosition = position;
                // Rebinds every tab so getView sees the new hList.mPosition.
                adapter.notifyDataSetChanged();
                if (convertView == null) {
                    convertView = LayoutInflater.from(FenleiShaiXuanLayout.this.getContext()).inflate(R.layout.class_grid_view, null);
                    popupWindow = new PopupWindow(convertView,
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT, true);
                    // Overrides the focusable flag passed to the constructor.
                    popupWindow.setFocusable(false);
                    // 点其他获取不到焦点的地方，弹窗会被关闭
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                    // Returning false leaves every touch to the popup's normal handling.
                    popupWindow.setTouchInterceptor(new OnTouchListener() {

                        public boolean onTouch(View v, MotionEvent event) {

                            return false;
                        }
                    });
                    // Registered once, but reads mPosition when the popup closes, so it always
                    // updates the tab opened most recently.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {

                            // The tab is marked selected when class_grid.checkIsChange reports a
                            // change in that tab's map; getView then draws it with bg_shaixuan and
                            // red text, otherwise bg_shaixuan_no and dark grey.
                            if (class_grid.checkIsChange(isSelected.get(mPosition))) {
                                Filter f = datas.data.get(mPosition);
                                f.isSelected = true;
                            } else {

                                Filter f = datas.data.get(mPosition);
                                f.isSelected = false;
                            }
                            // Clears the open-tab state so the next rebind gives the tab its
                            // closed size back.
                            hList.mPosition = null;
                            hList.isClick = false;
                            hList.view = null;

                            hList.first = true;
                            hList.startLeftIndex = null;
                            hList.moveX = 0;
                            adapter.notifyDataSetChanged();
                        }

                    });
                }
                List<Filter.Data> dats = datas.data.get(mPosition).datalist;

                System.out.println(mPosition + "position"
                        + isSelected.get(mPosition));
                // The grid is refilled on each tap with this filter's options, its single-choice
                // flag and the filter's own map from isSelected.
                boolean isSingle = datas.data.get(mPosition).isSingle();
                HashMap<Integer, Boolean> hs = isSelected
                        .get(mPosition);

                class_grid = (MoveGridLayout) convertView.findViewById(R.id.class_grid);
                class_grid.setItems(dats, isSingle, hs);
                // Replaced on every tap; runs when an option in the grid is clicked.
                class_grid.setOnItemClickListener(new MoveGridLayout.OnItemClickListener() {

                    @Override
                    public void onItemClick(View v) {
                        if (FenleiShaiXuanLayout.this.results != null) {
                            // Parameters come from the whole results object, so the request
                            // reflects every filter, not only the open one.
                            HashMap<String, String> parm = Filter
                                    .getParm(FenleiShaiXuanLayout.this.results);
                            if (parm.containsKey("attr")) {
                                // drop the trailing separator
                                String string = parm.get("attr");
                                // Example: a value of length 5 keeps its first 4 characters.
                                string = string.substring(0,
                                        string.length() - 1);
                                parm.put("attr", string);
                            }
                            System.out.println(parm.toString());
                            // Subscribers on the bus receive the parameter map.
                            BUS.getBus().post(parm);
                        }
                        // Closing here also triggers the dismiss listener, which refreshes the
                        // tab's selected look.
                        hideShowPop();
                    }
                });
                int[] location = new int[2];
                parent.getLocationInWindow(location);
                Rect r = new Rect();
                // Measuring with UNSPECIFIED specs gives the grid's natural height, needed before
                // choosing the popup height.
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        0, MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                class_grid.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredHeight = class_grid.getMeasuredHeight();
                // popup height is capped at 286dp
                if (measuredHeight >= DimenTool.dip2px(
                        FenleiShaiXuanLayout.this.getContext(), 286)) {
                    // Example: if dip2px turns 286dp into 858px, a grid measured at 1200px gets an
                    // 858px popup with the rest scrolled, while one measured at 500px gets 500px.
                    popupWindow.setHeight(DimenTool.dip2px(
                            FenleiShaiXuanLayout.this.getContext(), 286));
                } else {
                    popupWindow.setHeight(measuredHeight);
                }
                // Anchored to the tab list itself, so the popup drops down below the whole strip.
                popupWindow.showAsDropDown(parent);
                // The bottom view is shown only once the popup is actually showing.
                if (null != ll_botom && popupWindow.isShowing()) {
                    ll_botom.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Values are taken once, at inflation, before any open-state change alters the text view.
     */
    class ViewHolder {
        TextView shaixuan_tx;
        // the size and padding item_fenleishaixuan gives a closed tab
        ViewGroup.MarginLayoutParams params;
        int padding;
    }

    /**
     * Supplies one tab for each filter in datas.data.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return datas.data.size();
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(),
                        R.layout.item_fenleishaixuan, null);
                viewHolder.shaixuan_tx = (TextView) convertView
                        .findViewById(R.id.btn_shaixuan);
                // Copied so that the later in-place edits for the open state do not change the
                // saved closed values.
                viewHolder.params = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) viewHolder.shaixuan_tx.getLayoutParams());
                viewHolder.padding = viewHolder.shaixuan_tx.getPaddingLeft();
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.shaixuan_tx.setText(datas.data.get(position).name);
            System.out.println(position + "position"
                    + datas.data.get(position));
            // Sets the selected or unselected look first; the open-tab branch below can then
            // override background and colour.
            if (datas.data.get(position).isSelected) {
                viewHolder.shaixuan_tx.setBackgroundResource(R.drawable.bg_shaixuan);
                viewHolder.shaixuan_tx.setTextColor(0xFFF61A1A);
            } else {
                viewHolder.shaixuan_tx.setBackgroundResource(R.drawable.bg_shaixuan_no);
                viewHolder.shaixuan_tx.setTextColor(0xFF333333);
            }

            // the tab whose popup is open is drawn as attached to it
            if (hList.mPosition != null && hList.mPosition == position) {
                viewHolder.shaixuan_tx.setBackgroundColor(0xFFFFFFFF);
                // Edits the live params in place: 7dp side margins, 14dp top margin, no bottom
                // margin, 50dp height and 14dp bottom padding. Example: where dip2px gives 14px
                // for 7dp, margins become 14, 28, 14, 0 and the bottom padding 28px.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.shaixuan_tx.getLayoutParams();
                int padding = DimenTool
                        .dip2px(
                                FenleiShaiXuanLayout.this
                                        .getContext(), 7);
                int pad = DimenTool
                        .dip2px(
                                FenleiShaiXuanLayout.this
                                        .getContext(), 3);
                params.setMargins(padding, padding * 2,
                        padding, 0);
                params.height = DimenTool.dip2px(
                        FenleiShaiXuanLayout.this
                                .getContext(), 50);
                viewHolder.shaixuan_tx.setPadding(0, 0, 0, padding * 2);
                viewHolder.shaixuan_tx.setLayoutParams(params);
                viewHolder.shaixuan_tx.setTextColor(0xFFF61A1A);
            } else {
                // a tab that was open before gets its closed size back
                viewHolder.shaixuan_tx.setLayoutParams(new LinearLayout.LayoutParams(viewHolder.params));
                // Restores the saved left padding on both sides, with zero vertical padding.
                viewHolder.shaixuan_tx.setPadding(viewHolder.padding, 0, viewHolder.padding, 0);
            }

            return convertView;
        }

    }

    /**
     * Stores the callback in listener.
     */
    public void setSelectedListener(MySelectedListener listener) {
        this.listener = listener;
    }

    public interface MySelectedListener {
        public void selected();
    }

    /**
     * The constructor sets only mPosition and mName, so newView, oldView and isSelected must be
     * assigned before the animation ends, or its end handler cannot place the views.
     */
    public class MyOnClickListener implements View.OnClickListener {
        Rect newView;
        Rect oldView;

        int mPosition;
        boolean isSelected;
        int position;
        TextView mName;

        public MyOnClickListener(int mPosition, TextView shaixuan_tx) {
            this.mPosition = mPosition;
            this.mName = shaixuan_tx;
        }

        @Override
        public void onClick(final View view) {
            // Moves the view down by its own height, from 0 to 1 times itself on the Y axis, over
            // 500ms.
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1);
            ta.setDuration(500);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @SuppressLint("NewApi")
                @Override
                public void onAnimationEnd(Animation animation) {
                    // When isSelected is set, the clicked view takes newView, newView is recorded
                    // in rects, and the child that newRects maps from oldView goes to oldView;
                    // otherwise the child at mPosition goes to oldView.
                    if (isSelected) {

                        view.layout(newView.left,
                                newView.top,
                                newView.right, newView.bottom);
                        rects.add(newView);
                        int index = newRects.get(oldView);
                        View v1 = class_grid.getChildAt(index);
                        v1.layout(oldView.left,
                                oldView.top,
                                oldView.right, oldView.bottom);
                    } else {
                        view.layout(newView.left,
                                newView.top,
                                newView.right, newView.bottom);

                        View v2 = class_grid.getChildAt(mPosition);
                        v2.layout(oldView.left,
                                oldView.top,
                                oldView.right, oldView.bottom);

                    }
                }

            });
        }
    }
}
