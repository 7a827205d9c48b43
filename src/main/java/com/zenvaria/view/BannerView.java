/*
 * Stacks three banner panels vertically, each inflated from the same layout with its own height
 * and background. A tap on a panel opens a web page or a product page, depending on the panel's
 * position. init rebuilds the panels from the first three beans and asks the parent to leave touch
 * handling to this view. onTouchEvent logs and claims every touch that reaches it.
 */
package com.zenvaria.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvaria.bean.BannerBean;
import com.zenvaria.main.GoodDetailActivity;
import com.zenvaria.main.R;
import com.zenvaria.main.WebActivity;
import com.zenvaria.util.DimenTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 滚动栏
 */
public class BannerView extends LinearLayout {

    private MyOnClickListener listener;

    private RelativeLayout relativeLayout;

    public final int statusBarHeight = getResources()
            .getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));

    private int size=0;

    private int height=DimenTool.getHeightPx(getContext());

    private int bottom=DimenTool.dip2px(getContext(), 50)+height/12+1;

    private ArrayList<String> urls = new ArrayList<String>();


    public BannerView(Context context,AttributeSet set) {
        super(context,set);
    }

    /**
     * Expects at least three beans, since it reads indices 0 to 2 whatever the list size. A null
     * list leaves the current panels in place.
     */
    public void init(List<BannerBean> descItems) {
        if (descItems != null) {
            removeAllViews();
            for (int i = 0; i < 3; i++) {
                BannerBean d = descItems.get(i);
                add(d,i);
            }
            // The view must already have a parent here, since getParent() is dereferenced
            // directly. The parent is then told not to intercept touch events.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

    }

    /**
     * type must be 0, 1 or 2, since only these values set the layout params. It picks the height
     * and background: 238 dp for the first panel and 153 dp for the other two.
     */
    public void add(final BannerBean item,int type) {
        // Overwritten by each call, so this field refers only to the last panel added.
        relativeLayout= (RelativeLayout) View.inflate(getContext(), R.layout.zhuanti_base, null);
        LayoutParams lp=null;
        if(type==0) {
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, DimenTool.dip2px(getContext(), 238));
            relativeLayout.setBackgroundResource(R.drawable.banner1);
        }else if(type==1){
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, DimenTool.dip2px(getContext(), 153));
            relativeLayout.setBackgroundResource(R.drawable.banner2);
        }else if(type==2){
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, DimenTool.dip2px(getContext(), 153));
            relativeLayout.setBackgroundResource(R.drawable.banner3);
        }
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Panel 2 opens WebActivity with no extras, and panel 1 passes the bean's link URL
                // and title. Panel 0 opens GoodDetailActivity with goods_id converted by
                // Integer.valueOf.
                if (type == 2) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    getContext().startActivity(intent);
                } else if (type == 1) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", item.getLink_url());
                    intent.putExtra("title", item.getTitle());

                    getContext().startActivity(intent);
                } else if (type == 0) {
                    Intent intent = new Intent(getContext(), GoodDetailActivity.class);
                    intent.putExtra("goods_id", Integer.valueOf(item.getGoods_id()));
                    getContext().startActivity(intent);
                }
            }
        });
        lp.setMargins(0, 0, 0, 0);
        addView(relativeLayout, lp);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // cases fall through: down also logs move and up, move also logs up
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                Log.i("BannerView", "down");
            case MotionEvent.ACTION_MOVE:
                Log.i("BannerView", "move");
            case MotionEvent.ACTION_UP:
                Log.i("BannerView", "up");
                break;
            default:
                break;
        }
        // Returning true consumes every event that reaches this view, including the down event, so
        // the moves and the up of that gesture come here too.
        return true;
    }
    public void setMyOnClickListener(MyOnClickListener listener){
        this.listener=listener;
    }

    public interface MyOnClickListener{
        public boolean onClick(View view, int num);
    }
}
