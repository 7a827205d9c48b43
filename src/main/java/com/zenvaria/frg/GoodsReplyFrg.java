/*
 * Shows a product's review screen: a list of review rows under five filter tabs and a hot/new sort
 * toggle. onCreateView inflates the layout and initView finds the views. initData then reads a
 * Product from the hosting activity's intent and hands it to doResult, which attaches MyAdapter to
 * the list only when goods_attr is non-null. doResult is also an Otto subscriber, so a posted
 * Product can attach the adapter later. Clicks go through MyOnClick, which writes the shared type
 * and hotType fields, restyles the tabs and asks the adapter to redraw. Each row binds an image
 * pager (MyGoodsReplyPagerAdapter) and a nested reply list (MyChildReplyAdapter) whose texts carry
 * ShuoMClickableSpan spans.
 */
package com.zenvaria.frg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.Product;
import com.zenvaria.main.GoodsReplyDetail;
import com.zenvaria.main.R;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.util.GlideUtils;
import com.zenvaria.util.LoadImage;
import com.zenvaria.view.MyLoadViewPager;
import com.zenvaria.view.ScrollListView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 商品评价页
 */
public class GoodsReplyFrg extends LemoFragment {

    /**
     * The five filter tabs form one group: MyOnClick gives the selected tab the shape_zhuanti
     * background and the other four shape_find_item.
     */
    private TextView gr_all;//全部
    private TextView gr_pic;//有图tag
    private TextView gr_good;//好评
    private TextView gr_mid;//中评
    private TextView gr_bad;//差评
    private TextView gr_new;//最新
    /**
     * Underline under gr_new; it is shown only while new is the active sort and is toggled
     * opposite to gr_hot_line.
     */
    private TextView gr_new_line;
    private TextView gr_hot;//最热
    private TextView gr_hot_line;
    private ListView table;
    /**
     * Current filter, one of all, pic, good, mid or bad as set by MyOnClick; MyAdapter.getView
     * hides each row's image pager when it is pic.
     */
    private String type="all";
    /**
     * Set to hot or new by the two sort tabs.
     */
    private String hotType="hot";
    /**
     * Built once in doResult and reused; it stays null until a Product with goods_attr arrives,
     * which is why MyOnClick checks it before redrawing.
     */
    private MyAdapter myAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the layout's root parameters are not taken from the container; the
        // fragment machinery attaches the returned view.
        View view = inflater.inflate(R.layout.frg_goodsreply, null);
        initView(view);
        return view;
    }


    private void initView(View view) {
        // The pull mode is set to DISABLED, and no refresh listener is set in this class.
        PullToRefreshScrollView gr_scrool=((PullToRefreshScrollView) view.findViewById(R.id.gr_scrool));
        gr_scrool.setMode(MyPullToRefreshBase.Mode.DISABLED);
        table=((ListView) view.findViewById(R.id.table));
        gr_all=((TextView) view.findViewById(R.id.gr_all));
        gr_pic=((TextView) view.findViewById(R.id.gr_pic));
        gr_good=((TextView) view.findViewById(R.id.gr_good));
        gr_mid=((TextView) view.findViewById(R.id.gr_mid));
        gr_bad=((TextView) view.findViewById(R.id.gr_bad));

        gr_new=((TextView) view.findViewById(R.id.gr_new));
        gr_new_line=((TextView) view.findViewById(R.id.gr_new_line));
        gr_hot=((TextView) view.findViewById(R.id.gr_hot));
        gr_hot_line=((TextView) view.findViewById(R.id.gr_hot_line));

        // initData must follow the lookups, because doResult sets the adapter on table and
        // initData writes the tab labels.
        initData();
        initClick();
    }

    /**
     * Each view gets its own MyOnClick holding a weak reference to this fragment; one switch on
     * the view id handles them all.
     */
    private void initClick() {
        gr_all.setOnClickListener(new MyOnClick(this));
        gr_pic.setOnClickListener(new MyOnClick(this));
        gr_good.setOnClickListener(new MyOnClick(this));
        gr_mid.setOnClickListener(new MyOnClick(this));
        gr_bad.setOnClickListener(new MyOnClick(this));
        gr_new.setOnClickListener(new MyOnClick(this));
        gr_new_line.setOnClickListener(new MyOnClick(this));
        gr_hot.setOnClickListener(new MyOnClick(this));
        gr_hot_line.setOnClickListener(new MyOnClick(this));
    }

    private void initData() {
        // The fragment depends on the activity having been started with a Serializable "product"
        // extra. If the extra is absent, the list has no adapter until a Product reaches doResult
        // another way.
        Intent intent = getActivity().getIntent();
        Product product = (Product) intent.getSerializableExtra("product");
        if(product != null){
            doResult(product);
        }

        // Labels are built by concatenation, so gr_pic reads 有图(389) and gr_good reads 好评(21992).
        gr_pic.setText("有图("+389+")");
        gr_good.setText("好评("+21992+")");
        gr_mid.setText("中评("+8933+")");
        gr_bad.setText("差评("+1992+")");
    }

    /**
     * As an Otto subscriber this receives a Product posted on a bus the fragment is registered
     * with, in addition to the direct call from initData.
     */
    @Subscribe
    public void doResult(Product product) {
        // A Product without goods_attr leaves the list untouched. Because myAdapter is reused, a
        // later Product does not replace the adapter built for the first one.
        if (product.goods_attr != null) {
            if (myAdapter == null) {
                myAdapter = new MyAdapter(getActivity(), product);
            }
            // setAdapter runs on every call, even with the same adapter, so the list rebinds from
            // the top each time.
            table.setAdapter(myAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is timed with Umeng MobclickAgent: onPageStart here and onPageEnd in onPause
        // must use the same name to pair up into one visit.
        MobclickAgent.onPageStart("CanShuFrg"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CanShuFrg");
    }

    /**
     * A static class with a WeakReference, so listeners held by the views do not keep the fragment
     * itself reachable.
     */
    private static class MyOnClick implements View.OnClickListener {
        private WeakReference ref;
        public MyOnClick(GoodsReplyFrg frg) {
            ref = new WeakReference(frg);
        }

        @Override
        public void onClick(View v) {
            GoodsReplyFrg frg = (GoodsReplyFrg) ref.get();
            // Each filter case sets type and swaps backgrounds so exactly one of the five tabs has
            // shape_zhuanti.
            switch (v.getId()) {
                case R.id.gr_all:
                    frg.type="all";
                    frg.gr_all.setBackgroundResource(R.drawable.shape_zhuanti);
                    frg.gr_pic.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_good.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_mid.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_bad.setBackgroundResource(R.drawable.shape_find_item);
                    break;
                case R.id.gr_pic:
                    frg.type="pic";
                    frg.gr_pic.setBackgroundResource(R.drawable.shape_zhuanti);
                    frg.gr_all.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_good.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_mid.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_bad.setBackgroundResource(R.drawable.shape_find_item);
                    break;
                case R.id.gr_good:
                    frg.type="good";
                    frg.gr_good.setBackgroundResource(R.drawable.shape_zhuanti);
                    frg.gr_pic.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_all.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_mid.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_bad.setBackgroundResource(R.drawable.shape_find_item);
                    break;
                case R.id.gr_mid:
                    frg.type="mid";
                    frg.gr_mid.setBackgroundResource(R.drawable.shape_zhuanti);
                    frg.gr_pic.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_good.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_all.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_bad.setBackgroundResource(R.drawable.shape_find_item);
                    break;
                case R.id.gr_bad:
                    frg.type="bad";
                    frg.gr_bad.setBackgroundResource(R.drawable.shape_zhuanti);
                    frg.gr_pic.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_good.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_mid.setBackgroundResource(R.drawable.shape_find_item);
                    frg.gr_all.setBackgroundResource(R.drawable.shape_find_item);
                    break;
                // The hot and new cases mirror each other: the active tab gets a visible underline
                // and the find_t color, the other an invisible underline and cut_line.
                case R.id.gr_hot:
                    frg.hotType="hot";
                    frg.gr_hot_line.setVisibility(View.VISIBLE);
                    frg.gr_new_line.setVisibility(View.INVISIBLE);
                    frg.gr_hot.setTextColor(frg.getResources().getColor(R.color.find_t));
                    frg.gr_new.setTextColor(frg.getResources().getColor(R.color.cut_line));
                    break;
                case R.id.gr_new:
                    frg.hotType="new";
                    frg.gr_new_line.setVisibility(View.VISIBLE);
                    frg.gr_hot_line.setVisibility(View.INVISIBLE);
                    frg.gr_new.setTextColor(frg.getResources().getColor(R.color.find_t));
                    frg.gr_hot.setTextColor(frg.getResources().getColor(R.color.cut_line));
                    break;
            }
            // The redraw runs after every click; getView rereads type, so the image pagers appear
            // or vanish as the filter changes.
            if (frg.myAdapter!=null) {
                frg.myAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter for the review rows, with a fixed count of 20 and a per-row like state kept in isZan
     * by position.
     */
    private class MyAdapter extends BaseAdapter {

        // The like state of each row, by position.
        private boolean[] isZan=new boolean[getCount()];
        /**
         * The activity passed from doResult; it is used to start GoodsReplyDetail and to build
         * each row's pager adapter.
         */
        private Context context;
        Product product;
        /**
         * Caches the views found once per inflated row; it is stored as the row's tag.
         */
        class ViewHolder

        {
            LinearLayout r_base_ll;
            ImageView r_head;
            ImageView r_zan;
            TextView r_name;
            TextView r_time;
            TextView r_content;
            TextView r_zan_num;
            RelativeLayout r_vp_re;
            MyLoadViewPager r_img_vp;
            TextView r_img_vp_pos;          //图片位置
            TextView r_img_vp_num;         //图片总数
            ScrollListView gr_child_reply_list;
            TextView goods_more;
        }

        /**
         * Only the context is stored here.
         */
        public MyAdapter(Context context, Product product) {
            this.context=context;
        }

        @Override
        public int getCount() {
            // isZan is allocated from this call when the adapter is built, so indexes 0 to 19 are
            // valid; a larger count here needs the array to grow as well.
            return 20;
        }

        @Override
        public Object getItem(int position) {
            // Rows have no backing item object, and every row reports id 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row inflates and looks up its views once. A recycled row reuses its holder, so
            // everything below is applied again on each bind, because the holder still shows the
            // previous row.
            if (convertView == null) {
                viewHolder =new ViewHolder();
                convertView = LayoutInflater.from(GoodsReplyFrg.this.getActivity()).inflate(R.layout.frg_goodreply_item, null);
                viewHolder.r_vp_re= (RelativeLayout) convertView.findViewById(R.id.r_vp_re);
                viewHolder.r_base_ll = (LinearLayout) convertView.findViewById(R.id.r_base_ll);
                viewHolder.r_head = ((ImageView) convertView.findViewById(R.id.r_head));
                viewHolder.r_name = ((TextView) convertView.findViewById(R.id.r_name));
                viewHolder.r_time = ((TextView) convertView.findViewById(R.id.r_time));
                viewHolder.r_content = ((TextView) convertView.findViewById(R.id.r_content));
                viewHolder.r_zan_num = ((TextView) convertView.findViewById(R.id.r_zan_num));
                viewHolder.r_zan = ((ImageView) convertView.findViewById(R.id.r_zan_img));
                viewHolder.r_img_vp_pos = ((TextView) convertView.findViewById(R.id.r_img_vp_pos));
                viewHolder.r_img_vp_num = ((TextView) convertView.findViewById(R.id.r_img_vp_num));
                viewHolder.r_img_vp = ((MyLoadViewPager) convertView.findViewById(R.id.r_img_vp));
                viewHolder.gr_child_reply_list= (ScrollListView) convertView.findViewById(R.id.gr_child_reply_list);
                viewHolder.goods_more= (TextView) convertView.findViewById(R.id.goods_more);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //判断当前页是否是有图，是不显示图片
            if("pic".equals(type)){
                viewHolder.r_vp_re.setVisibility(View.GONE);
            }else{
                viewHolder.r_vp_re.setVisibility(View.VISIBLE);
            }
            // The pager side is recomputed on each bind as 5/7 of the screen width with integer
            // math; for a 1080 px screen, 1080*5/7 = 771 after truncation, giving a 771 by 771
            // square.
            DisplayMetrics dm1 = new DisplayMetrics();
            GoodsReplyFrg.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
            //设置VP宽度和高度
            int w = (dm1.widthPixels*5/7);
            RelativeLayout.LayoutParams re_params =new RelativeLayout.LayoutParams(w,w);
            viewHolder.r_img_vp.setLayoutParams(re_params);
            // Each bind installs a fresh pager adapter, so a recycled row shows the new row's
            // pages rather than the old row's.
            viewHolder.r_img_vp.setAdapter(new MyGoodsReplyPagerAdapter(context, w));
            // A recycled row's pager drops the listener of the row it showed before.
            viewHolder.r_img_vp.clearOnPageChangeListeners();
            viewHolder.r_img_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The page index is zero-based, so the label adds one; selecting the third
                    // page shows 3.
                    viewHolder.r_img_vp_pos.setText((position+1)+"");
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Texts are filled from the row position and fixed strings; row 0 shows 昵称0.
            viewHolder.r_name.setText("昵称"+position);
            viewHolder.r_content.setText("这个充电宝真的不错哦");
            viewHolder.r_time.setText("1小时前");
            viewHolder.r_zan_num.setText("389");/**设置赞数量*/
            // The avatar goes into r_head through GlideUtils, with login_ing and 0 passed as the
            // last two arguments.
            GlideUtils.getInstance().LoadCircleBitmap(GoodsReplyFrg.this.getActivity(), "http://d.hiphotos.baidu.com/image/pic/item/574e9258d109b3de9f77706dcebf6c81810a4cee.jpg", viewHolder.r_head, R.drawable.login_ing, 0);
            // The thumb toggles between grd_zan_on with a red count and grd_zan_off with a
            // canshu_gray count, and a recycled row shows the state of the row it now holds.
            viewHolder.r_zan.setBackgroundResource(isZan[position] ? R.drawable.grd_zan_on : R.drawable.grd_zan_off);
            viewHolder.r_zan_num.setTextColor(GoodsReplyFrg.this.getResources().getColor(isZan[position] ? R.color.red : R.color.canshu_gray));
            // The listener captures this bind's position and holder. It flips isZan and restyles
            // the views directly without notifying the adapter. Because the state lives in isZan
            // by position, a later rebind restores the same look.
            viewHolder.r_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if(isZan[position]==true){
                    isZan[position]=false;
                    viewHolder.r_zan.setBackgroundResource(R.drawable.grd_zan_off);
                    viewHolder.r_zan_num.setTextColor(GoodsReplyFrg.this.getResources().getColor(R.color.canshu_gray));

                }else{
                    isZan[position]=true;
                    viewHolder.r_zan.setBackgroundResource(R.drawable.grd_zan_on);
                    viewHolder.r_zan_num.setTextColor(GoodsReplyFrg.this.getResources().getColor(R.color.red));

                    }
                }
            });
            // Tapping the row body opens GoodsReplyDetail with no extras, just as goods_more does
            // below.
            viewHolder.r_base_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                startActivity(new Intent(context,GoodsReplyDetail.class));
                }
            });
            /**是否有子评论，true：有，false：无*/
            if("有子评论".equals("有子评论")){
                viewHolder.goods_more.setVisibility(View.VISIBLE);
                viewHolder.gr_child_reply_list.setVisibility(View.VISIBLE);
                // A new child adapter is set on every bind, so each row lists ten replies.
                viewHolder.gr_child_reply_list.setAdapter(new MyChildReplyAdapter(GoodsReplyFrg.this.getActivity()));
            }else {
                viewHolder.goods_more.setVisibility(View.GONE);
                viewHolder.gr_child_reply_list.setVisibility(View.GONE);
            }
            viewHolder.goods_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context,GoodsReplyDetail.class));
                }
            });
            return convertView;
        }
    }

    /**
     * 实现图片浏览VP 的适配器
     */
    private class MyGoodsReplyPagerAdapter extends PagerAdapter {

        /**
         * w is the square side computed in MyAdapter.getView; instantiateItem takes its context
         * from the container.
         */
        private Context context;
        private int w;

        public MyGoodsReplyPagerAdapter(Context context, int w) {
            this.context = context;
            this.w = w;
        }


        @Override
        public int getCount() {
            // Every row's pager offers 50 pages.
            return 50;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page the pager has dropped; this pairs with the addView in
            // instantiateItem.
            container.removeView((View)object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView per page; CENTER_CROP fills the square pager and crops any overflow.
            ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //设置图片
                LoadImage.getImage(iv, "http://d.hiphotos.baidu.com/image/pic/item/43a7d933c895d143b6171f2571f082025aaf0756.jpg");
            // The page must be added to the container before it is returned, because the pager
            // expects instantiateItem to attach the view it hands back.
            container.addView(iv);
            return iv;
        }
    }

    /**
     * Adapter for the nested reply list under each review, with a fixed count of ten rows of
     * composed text.
     */
    private class MyChildReplyAdapter extends BaseAdapter {
        private Context context;
        public MyChildReplyAdapter(Context context){
            this.context=context;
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
                // Same reuse pattern as MyAdapter: inflate and find once, then take the holder
                // back from the tag.
                ViewHolder viewHolder=null;
                 if(convertView==null){
                    viewHolder=new ViewHolder();
                    convertView= LayoutInflater.from(GoodsReplyFrg.this.getActivity()).inflate(R.layout.gr_child_reply_item,null);
                    viewHolder.gr_child_reply_content= (TextView) convertView.findViewById(R.id.gr_child_reply_content);
                    convertView.setTag(viewHolder);
                }else {
                    viewHolder= (ViewHolder) convertView.getTag();
                }
            final String nickName_A = "nickname_1"; //自己的昵称
            final String nickName_B = "nickname_2"; //回复谁的昵称
            final String nickContent = "这是内容吗";
            // Each part becomes a SpannableString so a ShuoMClickableSpan can cover it; the uid
            // given to each span picks its color and toast.
            SpannableString myNickName_A = new SpannableString(nickName_A);
            SpannableString myNickName_B = new SpannableString(nickName_B);
            SpannableString myContent = new SpannableString(nickContent);
            //设置文字的单击事件
            ClickableSpan myNickName_N1=new ShuoMClickableSpan("自己");
            ClickableSpan myNickName_N2=new ShuoMClickableSpan("别人");
            ClickableSpan myContent_N1=new ShuoMClickableSpan(nickContent);
            // Each span runs from 0 to the string's length, so the whole nickname or content is
            // clickable.
            myNickName_A.setSpan(myNickName_N1,
                    0, nickName_A.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            myNickName_B.setSpan(myNickName_N2,
                    0, nickName_B.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            myContent.setSpan(myContent_N1,
                    0, nickContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            //设置 TextView的显示内容
            int  isLocalStatus=0;
            // Clearing first matters because rows are recycled; without it the appends below would
            // pile onto the previous text.
            viewHolder.gr_child_reply_content.setText("");
            viewHolder.gr_child_reply_content.append(myNickName_A);
            // With isLocalStatus at 0 the else branch runs, and the text becomes "nickname_1 回复
            // nickname_2: 这是内容吗".
            if(isLocalStatus==1){
                viewHolder.gr_child_reply_content.append("");
                viewHolder.gr_child_reply_content.append("");
            }else{
                viewHolder.gr_child_reply_content.append(" 回复  ");
                viewHolder.gr_child_reply_content.append(myNickName_B);
            }
            viewHolder.gr_child_reply_content.append(": ");
            viewHolder.gr_child_reply_content.append(myContent);
            // LinkMovementMethod routes touches to the ClickableSpans; without it the spans still
            // draw their colors but never get onClick.
            viewHolder.gr_child_reply_content.setMovementMethod(LinkMovementMethod.getInstance());
            return convertView;
        }
        /**
         * Shows the same toast whatever position it was built with.
         */
        private class OnTextViewClick implements View.OnClickListener {
            private int position;
            public OnTextViewClick(int position) {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                showToast("点击了内容...");
            }
        }
        /**
         * Holds the one text view of a reply row.
         */
        class ViewHolder{
             TextView gr_child_reply_content;
        }
    }

    /**
     * The uid string picks the span's look and action: 自己 and 别人 both draw in 0xff999999 and
     * anything else in 0xff666666. updateDrawState does not call super, so ClickableSpan's default
     * link color and underline are not applied.
     */
    public class ShuoMClickableSpan extends ClickableSpan {
        String uid;
        public ShuoMClickableSpan(String uid) {
            this.uid = uid;
        }
        public void updateDrawState(TextPaint ds) {
            if ("自己".equals(uid)) {
                ds.setColor(0xff999999);

            }else if ("别人".equals(uid)) {
                ds.setColor(0xff999999);
            }
            else {
                ds.setColor(0xff666666);
            }
        }
        /**
         * The toast matches the uid in the same order as the colors: 自己 first, then 别人, and
         * anything else falls through to the content message.
         */
        public void onClick(View widget) {
            if ("自己".equals(uid)) {
                showToast("我是自己人");
            }else if ("别人".equals(uid)) {
                showToast("点击了别人");
            }
            else {
                showToast("这是内容...");
            }
        }
    }
}
