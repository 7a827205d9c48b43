/*
 * Carries a product's detail data as a Serializable bean of public fields, with nested lists of
 * guide, body and attribute entries. GoodsGuide, Details and GoodsAttr are inner classes, so each
 * instance belongs to an enclosing Product, and serializing one also writes that Product.
 */
package com.zenvaria.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;
    public GoodsGuide tbk;
    public int goods_id;
    public String goods_name;
    public String goods_price;
    public String want_price;
    public String collect_price;
    public String brand_name;
    public List<String> image_list;
    public int goods_collect;
    public int favorable;
    public int depreciate;
    public int want;
    public int want_id;
    public List<Details> goods_body;
    public List<GoodsAttr> goods_attr;
    public List<GoodsAttr> goods_attr_ext;
    public int goods_commonid;
    public int goods_sellerid;
    public int store_id;
    public int gc_id;
    public int brand_id;
    public int evaluation_good_star;
    public int evaluation_count;
    public String goods_image;
    public int goods_salenum;
    /**
     * Set to 1 whenever a Product is constructed, unlike the other int fields, which start at 0.
     */
    public  int ismsg=1;
    public List<String> mini_list;
    public float max_price;
    public float min_price;
    public List<GoodsGuide> goods_guide;
    public int guide_urlid;
    public String goods_collect_time;
    public long collect_time;

    public class GoodsGuide implements Serializable{
        private static final long serialVersionUID = 1L;
        public String name;
        public String code;
        public long shopid;
        public String url;
        public int depreciate;
        public double price;
        public int want;
        /**
         * GoodsGuide has no favorable field of its own, so this reads the enclosing Product's
         * value; every guide of one product gives the same answer.
         */
        public boolean isFavorable() {
            return favorable==1?true:false;// 取外层商品的 favorable
        }
    }

    public boolean isFavorable() {
        return favorable==1?true:false;
    }

    public class Details implements Serializable {
        private static final long serialVersionUID = 1L;
        public String type;
        public String content;
    }

    public class GoodsAttr implements Serializable{
        private static final long serialVersionUID = 1L;
        public String name;
        public String value;
    }

}
