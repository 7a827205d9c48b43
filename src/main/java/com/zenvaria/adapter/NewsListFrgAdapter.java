/*
 * Binds a list of News items to rows that show title, source, publish date and thumbnail. The
 * constructor computes row and thumbnail sizes once from the screen size, and they are applied
 * only when a row is first inflated. Titles already recorded in NewsDB are drawn in a dimmer
 * colour, and thumbnails load through a Volley ImageLoader.
 */
package com.zenvaria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zenvaria.app.MyVolley;
import com.zenvaria.bean.News;
import com.zenvaria.db.NewsDB;
import com.zenvaria.main.R;
import com.zenvaria.util.DimenTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("WrongViewCast")
public class NewsListFrgAdapter extends BaseAdapter {

    RequestQueue queue;
    ImageLoader imageLoader;
    Context mContext;
    List<News> newsList;
    int ITEMWIDTH, ITEMHEIGHT;

    public NewsListFrgAdapter(Context context, List<News> list) {
        mContext = context;

        // Each adapter owns its own bitmap cache, and all thumbnails load through this loader on
        // the app's one Volley queue.
        this.queue = MyVolley.getRequestQueue(context);
        this.imageLoader = new ImageLoader(queue, new BitmapCache());
        newsList = list;

        // Both sizes come from screen pixels: a 1080 by 1920 screen gives 1080/3.5+1 = 309.57, cut
        // to 309, and 1920/6.2 = 309.67, cut to 309.
        ITEMWIDTH = (int) (DimenTool.getWidthPx(mContext) / 3.5+1);
        ITEMHEIGHT = (int) (DimenTool.getHeightPx(mContext) / 6.2);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, null);
            holder.news_title = (TextView) convertView.findViewById(R.id.title);
            holder.desc_tv = (TextView) convertView.findViewById(R.id.description);
            holder.hits_tv = (TextView) convertView.findViewById(R.id.hits);
            holder.news_img = (NetworkImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);

            // Layout params are set only when a row is inflated, since recycled rows already carry
            // them; the image is 30 px shorter than the row, 279 in the example above.
            RelativeLayout.LayoutParams layoutParams = null;
            layoutParams = new RelativeLayout.LayoutParams(ITEMWIDTH, ITEMHEIGHT - 30);
            holder.news_img.setLayoutParams(layoutParams);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ITEMHEIGHT);
            convertView.setLayoutParams(params);
        }
        News newsItem = (News) getItem(position);
        holder.news_title.setText(newsItem.article_title);
        // The colour is reset before the lookup so a recycled row that showed a recorded title
        // does not stay dimmed.
        holder.news_title.setTextColor(0xff333333);
        if(NewsDB.newCacheInstance(mContext).isExist(newsItem.article_title))
            holder.news_title.setTextColor(0xff909090);
        holder.desc_tv.setText("来源：" + newsItem.article_origin);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

        // The publish time is a string of seconds, multiplied by 1000 for Date's millisecond
        // constructor; a non-numeric value throws NumberFormatException.
        String datetime=sdf.format(new Date(Long.parseLong(newsItem.article_publish_time)*1000));
        holder.hits_tv.setText(""+datetime);
        // The default drawable is set before the URL so it shows while the image loads.
        holder.news_img.setDefaultImageResId(R.drawable.photoview_load);
        holder.news_img.setImageUrl(newsItem.article_imgsrc, imageLoader);
        return convertView;
    }

    class ViewHolder {
        TextView news_title;
        TextView desc_tv;
        TextView hits_tv;
        NetworkImageView news_img;
    }
}
