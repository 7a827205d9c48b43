/*
 * Holds one home-page banner entry as filled from server data, with getters only. equals and
 * hashCode both use all nine fields, so they stay consistent: two banners with the same content
 * compare equal and hash alike. A field added to one of them must be added to the other. It is
 * Serializable with a fixed serialVersionUID.
 */
package com.zenvaria.bean;

import java.io.Serializable;

/**
 * 首页轮播图. type: "1" goods (goods_id), "2" article, "3" list page.
 */
public class BannerBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String goods_id;
    private String title;
    private String img_url;
    private String link_url;
    private String share_url;
    private int article_class;
    private String article_origin;
    private String article_publish_time;

    public String getType() {
        return type;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getArticle_class() {
        return article_class;
    }

    public String getArticle_origin() {
        return article_origin;
    }

    public String getArticle_publish_time() {
        return article_publish_time;
    }

    /**
     * Equal when every field is equal (null matches null).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BannerBean that = (BannerBean) o;
        // Compares the int first, then each string through eq, so a null field equals only a null
        // field.
        return article_class == that.article_class
                && eq(type, that.type)
                && eq(goods_id, that.goods_id)
                && eq(title, that.title)
                && eq(img_url, that.img_url)
                && eq(link_url, that.link_url)
                && eq(share_url, that.share_url)
                && eq(article_origin, that.article_origin)
                && eq(article_publish_time, that.article_publish_time);
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31, starting from article_class, and null strings add
        // 0. For example, all strings null and article_class 2 gives 2·31^8.
        int result = article_class;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (goods_id != null ? goods_id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (img_url != null ? img_url.hashCode() : 0);
        result = 31 * result + (link_url != null ? link_url.hashCode() : 0);
        result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
        result = 31 * result + (article_origin != null ? article_origin.hashCode() : 0);
        result = 31 * result + (article_publish_time != null ? article_publish_time.hashCode() : 0);
        return result;
    }

    /**
     * Null-tolerant equality: eq(null, null) is true, eq(null, "a") is false, and otherwise it
     * uses equals.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
