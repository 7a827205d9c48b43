/*
 * Hosts a four-page pager of SearchListFrg pages and switches among them from three tab labels:
 * handpick opens page 0, new opens page 2, and the price label covers pages 1 and 3. The price
 * label serves two pages, so the field from records which price order was last chosen. Returning
 * to the price tab restores that order, and tapping it again while it is showing flips the order.
 * Every click moves the pager and repaints all three labels and the arrow icon, so only one label
 * carries the highlight color. Page visibility is reported to MobclickAgent as a start in onResume
 * and a matching end in onPause.
 */
package com.zenvaria.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.base.LemoFragment;
import com.zenvaria.main.R;
import com.zenvaria.view.MyVPager;
import com.umeng.analytics.MobclickAgent;

public class GoodsSearchListBaseFrg extends LemoFragment {

    private TextView g_handpick;
    private TextView g_price;
    private ImageView g_price_up;
    private TextView g_new;
    private MyVPager pager;

    private MyPagerAdapter adapter;
    private LinearLayout l_price;
    //价格排序状态：2为升序（第3页），1为降序（第1页）
    private int from = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frg_good_search_base,null);

        view.findViewById(R.id.view_shaixuan).setVisibility(View.GONE);

        g_handpick= (TextView) view.findViewById(R.id.g_handpick);
        g_price= (TextView) view.findViewById(R.id.g_price);
        l_price= (LinearLayout) view.findViewById(R.id.l_price);
        g_price_up= (ImageView) view.findViewById(R.id.g_price_up);
        g_new= (TextView) view.findViewById(R.id.g_new);
        pager= (MyVPager) view.findViewById(R.id.pager);


        // The child fragment manager makes this fragment the owner of the page fragments, so they
        // are created and destroyed along with it.
        adapter=new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pagerMargin);

        // A limit of 2 keeps up to two pages on each side alive. From page 1, pages 0, 2 and 3 all
        // stay in memory, so switching tabs usually reattaches an existing page instead of
        // rebuilding it.
        pager.setOffscreenPageLimit(2);
        // Passing false jumps straight to the page with no scroll animation; every click handler
        // below does the same.
        pager.setCurrentItem(0,false);

        //第一次初始化状态
        g_handpick.setTextColor(0xFFF61A1A);
        g_price.setTextColor(0xFF484848);
        g_new.setTextColor(0xFF484848);
        g_price_up.setBackgroundResource(R.drawable.price_no);

        //精选点击
        g_handpick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0,false);
                g_handpick.setTextColor(0xFFF61A1A);
                g_price.setTextColor(0xFF484848);
                g_new.setTextColor(0xFF484848);
                g_price_up.setBackgroundResource(R.drawable.price_no);

            }
        });
        //价格点击
        l_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If another tab is showing, the saved order is reused and from is left unchanged.
                // Example: page 2 is current and from is 2, so page 3 opens with the up arrow. If
                // page 3 is already current, the branch below sets from to 1 and opens page 1 with
                // the down arrow.
                if (pager.getCurrentItem()!=3&&pager.getCurrentItem()!=1){//若点击之前点击标签非价格类，按当前排序状态显示
                    if (from==2){
                        pager.setCurrentItem(3,false);
                        g_handpick.setTextColor(0xFF484848);
                        g_price.setTextColor(0xFFF61A1A);
                        g_new.setTextColor(0xFF484848);
                        g_price_up.setBackgroundResource(R.drawable.price_up);
                    }else {
                        pager.setCurrentItem(1,false);
                        g_handpick.setTextColor(0xFF484848);
                        g_price.setTextColor(0xFFF61A1A);
                        g_new.setTextColor(0xFF484848);
                        g_price_up.setBackgroundResource(R.drawable.price_down);
                    }
                }else if (from==1){//若当前为降序，切换为升序
                    from=2;
                    pager.setCurrentItem(3,false);
                    g_handpick.setTextColor(0xFF484848);
                    g_price.setTextColor(0xFFF61A1A);
                    g_new.setTextColor(0xFF484848);
                    g_price_up.setBackgroundResource(R.drawable.price_up);
                }else{
                    from=1;
                    pager.setCurrentItem(1,false);
                    g_handpick.setTextColor(0xFF484848);
                    g_price.setTextColor(0xFFF61A1A);
                    g_new.setTextColor(0xFF484848);
                    g_price_up.setBackgroundResource(R.drawable.price_down);
                }
            }
        });
        //更新点击
        g_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2,false);
                g_handpick.setTextColor(0xFF484848);
                g_price.setTextColor(0xFF484848);
                g_new.setTextColor(0xFFF61A1A);
                g_price_up.setBackgroundResource(R.drawable.price_no);
            }
        });



        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GoodsSearchListBaseFrg");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GoodsSearchListBaseFrg");
    }

    private class MyPagerAdapter extends FragmentPagerAdapter{

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is handed to the page unchanged. The click handlers treat 0 as
            // handpick, 1 as price descending, 2 as new and 3 as price ascending.
            return SearchListFrg.newInstace(position);
        }

        @Override
        public int getCount() {
            // This must stay at 4, because the price handler addresses page 3 directly.
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE for every object makes the pager drop and re-instantiate
            // each page item whenever notifyDataSetChanged is called, rather than keeping it in
            // place.
            return PagerAdapter.POSITION_NONE;
        }
    }


}
