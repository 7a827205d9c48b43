/*
 * Describes one article as a Serializable bean with public fields. equals and hashCode cover the
 * id, the class and all eight strings, so two News objects match only when every one of these
 * matches. Instances are mutable, so changing a field after placing one in a hash-based collection
 * breaks later lookups.
 */
package com.zenvaria.bean;

import java.io.Serializable;

/** 文章 */
public class News implements Serializable {
    /**
     * Changing this value makes previously serialized News objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    public int article_id;// 文章ID
    public String article_title;// 标题
    public String article_origin; // 来源网站
    public String article_publish_time;// 发布时间
    public String collect_time;// 收录时间
    public String article_imgsrc; // 缩略图url
    public String article_url; // 文章Url
    public String share_url; // 分享Url

    public String article_abstract;// 摘要

    public int article_class;

    @Override
    public String toString() {
        return "News{" +
                "article_id=" + article_id +
                ", article_title='" + article_title + '\'' +
                ", article_origin='" + article_origin + '\'' +
                ", article_publish_time='" + article_publish_time + '\'' +
                ", collect_time='" + collect_time + '\'' +
                ", article_imgsrc='" + article_imgsrc + '\'' +
                ", article_url='" + article_url + '\'' +
                ", share_url='" + share_url + '\'' +
                ", article_abstract='" + article_abstract + '\'' +
                ", article_class=" + article_class +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a plain News.
        if (o == null || getClass() != o.getClass()) return false;

        News news = (News) o;

        if (article_id != news.article_id) return false;
        if (article_class != news.article_class) return false;
        // Each string field uses the same null-safe pattern: null equals only null; otherwise
        // String.equals decides.
        if (article_title != null ? !article_title.equals(news.article_title) : news.article_title != null)
            return false;
        if (article_origin != null ? !article_origin.equals(news.article_origin) : news.article_origin != null)
            return false;
        if (article_publish_time != null ? !article_publish_time.equals(news.article_publish_time) : news.article_publish_time != null)
            return false;
        if (collect_time != null ? !collect_time.equals(news.collect_time) : news.collect_time != null)
            return false;
        if (article_imgsrc != null ? !article_imgsrc.equals(news.article_imgsrc) : news.article_imgsrc != null)
            return false;
        if (article_url != null ? !article_url.equals(news.article_url) : news.article_url != null)
            return false;
        if (share_url != null ? !share_url.equals(news.share_url) : news.share_url != null)
            return false;
        return article_abstract != null ? article_abstract.equals(news.article_abstract) : news.article_abstract == null;
    }

    @Override
    public int hashCode() {
        // Starts from article_id, then for each following field multiplies by 31 and adds that
        // field's hash (0 for null); with article_id 3 and a null title, the first step gives 93.
        int result = article_id;
        result = 31 * result + (article_title != null ? article_title.hashCode() : 0);
        result = 31 * result + (article_origin != null ? article_origin.hashCode() : 0);
        result = 31 * result + (article_publish_time != null ? article_publish_time.hashCode() : 0);
        result = 31 * result + (collect_time != null ? collect_time.hashCode() : 0);
        result = 31 * result + (article_imgsrc != null ? article_imgsrc.hashCode() : 0);
        result = 31 * result + (article_url != null ? article_url.hashCode() : 0);
        result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
        result = 31 * result + (article_abstract != null ? article_abstract.hashCode() : 0);
        // article_class is added last; reordering these steps changes the hash values but not
        // equality.
        result = 31 * result + article_class;
        return result;
    }
}
