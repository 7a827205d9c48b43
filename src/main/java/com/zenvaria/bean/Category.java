/*
 * Holds one entry of the goods category list as loaded from server data, exposed through getters
 * only. An entry is either a goods category (gc_*, type_id) or an article link (article_*,
 * share_url). equals and hashCode cover all eight string fields, so entries with the same content
 * match in sets and lists, and null fields match only null.
 */
package com.zenvaria.bean;

/**
 * 商品分类 (the category tab); an entry may instead point to an article (article_*).
 */
public class Category {
    private String gc_id;
    private String type_id;
    private String gc_name;
    private String gc_image;
    private String article_url;
    private String share_url;
    private String article_title;
    private String article_class;

    public String getGc_id() {
        return gc_id;
    }

    public String getType_id() {
        return type_id;
    }

    public String getGc_name() {
        return gc_name;
    }

    public String getGc_image() {
        return gc_image;
    }

    public String getArticle_url() {
        return article_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getArticle_title() {
        return article_title;
    }

    public String getArticle_class() {
        return article_class;
    }

    /**
     * Equal when every field is equal (null matches null).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Category that = (Category) o;
        // Every field goes through eq. Each field here must also appear in hashCode to keep the
        // two consistent.
        return eq(gc_id, that.gc_id)
                && eq(type_id, that.type_id)
                && eq(gc_name, that.gc_name)
                && eq(gc_image, that.gc_image)
                && eq(article_url, that.article_url)
                && eq(share_url, that.share_url)
                && eq(article_title, that.article_title)
                && eq(article_class, that.article_class);
    }

    @Override
    public int hashCode() {
        // Starts from gc_id's hash (0 when null) and folds each later field with 31. For example,
        // with only gc_name "a" set, the result is 97·31^5.
        int result = gc_id != null ? gc_id.hashCode() : 0;
        result = 31 * result + (type_id != null ? type_id.hashCode() : 0);
        result = 31 * result + (gc_name != null ? gc_name.hashCode() : 0);
        result = 31 * result + (gc_image != null ? gc_image.hashCode() : 0);
        result = 31 * result + (article_url != null ? article_url.hashCode() : 0);
        result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
        result = 31 * result + (article_title != null ? article_title.hashCode() : 0);
        result = 31 * result + (article_class != null ? article_class.hashCode() : 0);
        return result;
    }

    /**
     * Null-safe equality used by equals.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
