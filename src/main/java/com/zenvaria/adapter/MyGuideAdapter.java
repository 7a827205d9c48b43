/*
 * Shows each purchase offer in a Product's goods_guide list as a row, and handles taps on each
 * row's buy button. getView fills one offer per row through a cached ViewHolder and picks the icon
 * and accent colour from the offer's code. MyClickListener keeps that offer and, on click, either
 * sends a deep-link intent to an installed app or opens WebActivity with the offer URL and the
 * whole Product. Both paths read the shared Product, and every click clears its tbk field. A
 * static helper finds the launcher activity of a given package.
 */
package com.zenvaria.adapter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.bean.Product;
import com.zenvaria.main.R;
import com.zenvaria.main.WebActivity;
import com.zenvaria.util.AppUtils;

import java.util.List;

public class MyGuideAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backs every row through its goods_guide list; the same instance is attached to each fallback
     * WebActivity intent.
     */
    private Product product;

    public MyGuideAdapter(Context context,Product product) {
        this.mContext=context;
        this.product=product;
    }

    @Override
    public int getCount() {
        // A null product counts as zero rows, but once a product is set its goods_guide list must
        // be non-null.
        return product == null ? 0 : product.goods_guide.size();
    }

    @Override
    public Object getItem(int position) {
        return product.goods_guide.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_details_item_layout, null);
            holder = new ViewHolder();
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.product_line = convertView.findViewById(R.id.product_line);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.btn_buy = (LinearLayout) convertView.findViewById(R.id.btn_buy);
            holder.line = convertView.findViewById(R.id.goods_line);
            holder.img_icon=(ImageView)convertView.findViewById(R.id.img_icon);
            holder.price_down=(ImageView)convertView.findViewById(R.id.price_down);
            holder.ll_guide=convertView.findViewById(R.id.ll_guide);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the colour because a recycled row may have been row 0 before; only the
        // first offer is highlighted.
        if(position==0){
            holder.ll_guide.setBackgroundColor(0xfff5da11);
        }else{
            holder.ll_guide.setBackgroundColor(0xffffffff);
        }
        Product.GoodsGuide guide=(Product.GoodsGuide)getItem(position);
        // Icon and accent line depend on the offer code; a code matching none of these branches
        // leaves both as the recycled row last had them.
        if(guide.code.equals("yhd")){
            holder.img_icon.setImageResource(R.drawable.icon_goods_yhd2);
            holder.product_line.setBackgroundColor(0xff3ea7e3);
        }else if(guide.code.equals("jd")){
            holder.img_icon.setImageResource(R.drawable.icon_goods_jd2);
            holder.product_line.setBackgroundColor(0xffd8271c);
        }else if(guide.code.equals("tmall")){
            holder.img_icon.setImageResource(R.drawable.icon_goods_tmall);
            holder.product_line.setBackgroundColor(0xffa608da);
        }else if(guide.code.equals("amazon")){
            holder.img_icon.setImageResource(R.drawable.icon_goods_amazon);
            holder.product_line.setBackgroundColor(0xff231f20);
        }else if(guide.code.equals("gome")){
            holder.img_icon.setImageResource(R.drawable.icon_goods_gome2);
            holder.product_line.setBackgroundColor(0xff289816);
        }else if(guide.code.equals("suning")){
            holder.img_icon.setImageResource(R.drawable.icon_goods_suning2);
            holder.product_line.setBackgroundColor(0xfffcaf16);
        }
        // The price is turned into a string and passed through AppUtils.scalePoint before the
        // currency sign is put in front.
        holder.tv_price.setText("￥" + AppUtils.scalePoint(String.valueOf(guide.price)));
        // Only a depreciate value of exactly 1 shows the price-drop marker; INVISIBLE rather than
        // GONE keeps the row layout from shifting.
        if(guide.depreciate==1){
            holder.price_down.setVisibility(View.VISIBLE);
        }else{
            holder.price_down.setVisibility(View.INVISIBLE);
        }
        holder.tv_name.setText(guide.name);

        // A new listener is bound on every bind so a recycled button always acts on the offer now
        // shown, not the one the row first held.
        MyClickListener listener=new MyClickListener(guide);
        holder.btn_buy.setOnClickListener(listener);


        // The divider is hidden only under the last row.
        if (position == getCount() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Holds one offer and reaches the adapter's mContext and product through the enclosing
     * instance.
     */
    class MyClickListener implements View.OnClickListener{
        private Product.GoodsGuide guide;
        MyClickListener(Product.GoodsGuide guide){
            this.guide=guide;
        }
        @Override
        public void onClick(View v) {
            // This WebActivity intent is built first and is the fallback for every branch that
            // does not hand off to another app.
            Intent intent=new Intent(mContext, WebActivity.class);
            intent.putExtra("url", guide.url);
            // tbk is cleared on the shared Product before the product can be attached to any
            // fallback intent.
            product.tbk=null;
            if(guide.code.equals("yhd")){
                intent.putExtra("yhd",true);
            }
            final Uri uri=Uri.parse(guide.url);
            try{
                // The code "jd" deep-links only with a nonzero shopid, which becomes the skuId in
                // the link; with shopid 0 the offer takes the generic web branch.
                final boolean isJd="jd".equals(guide.code)&&guide.shopid!=0;
                final boolean isTmall="tmall".equals(guide.code);
                final boolean isYhd=uri.toString().contains("yhd");
                final boolean isSuning=uri.toString().contains("suning");
                final boolean isGome=uri.toString().contains("gome");
                // For the code "tmall", the URL's id query parameter goes to the first installed
                // of the two checked packages; if neither is installed, WebActivity opens and the
                // method returns.
                if(isTmall){//天猫的ID
                    String good_id="";
                    if(AppUtils.isAppInstalled(mContext.getApplicationContext(), "com.tmall.wireless")){
                        good_id=uri.getQueryParameter("id");
                        String url="tmall://tmallclient/?{\"action\":\u201ditem:id="+good_id+"\u201d}";
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    else if(AppUtils.isAppInstalled(mContext.getApplicationContext(),"com.taobao.taobao")) {
                        good_id=uri.getQueryParameter("id");
                        String url="taobao://h5.m.taobao.com/awp/core/detail.htm?id="+good_id;
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    else{
                        intent.putExtra("product", product);
                        mContext.startActivity(intent);
                        return;
                    }
                }
                else if(isJd){//京东的ID
                    if(AppUtils.isAppInstalled(mContext.getApplicationContext(),"com.jingdong.app.mall")){
                        String url="openapp.jdmobile://virtual?params={\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\""+guide.shopid+"\",\"sourceType\":\"Item\",\"sourceValue\":\"view-ware\"}";
                        Uri uri1= Uri.parse(url);
                        Intent intent1=new Intent(Intent.ACTION_VIEW,uri1);
                        mContext.startActivity(intent1);
                    }else{
                        intent.putExtra("product",product);
                        mContext.startActivity(intent);
                    }
                }
                else{
                    intent.putExtra("product",product);
                    mContext.startActivity(intent);
                }
            }catch (ActivityNotFoundException e){
                intent.putExtra("url", guide.url);
                intent.putExtra("product", product);
                mContext.startActivity(intent);
            }
        }
    }
    /**
     * 根据包名获取启动的activity
     * @param context
     * 上下文参数
     * @param packageName
     * 包名
     */
    public static Intent getAppOpenIntentByPackageName(Context context,
                                                       String packageName) {

        String mainAct = null;
        // 获取包管理器
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Scans all launcher activities and keeps the first one whose package matches; a match
        // returns this same launcher intent pinned to that component, otherwise null.
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }

    /**
     * Kept in the row's tag so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {

        TextView tv_price;
        View product_line;
        TextView tv_name;
        LinearLayout btn_buy;
        View line;
        ImageView img_icon;
        ImageView price_down;
        View ll_guide;
    }
}
