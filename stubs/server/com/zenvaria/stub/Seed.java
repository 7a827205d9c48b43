/*
 * Test-scope stand-in, not part of the app: the seed data of StubServer, read from stubs/server/seed.json
 * (or the file named by the system property "stub.seed"). Field names follow the file; times in it are
 * days before the server starts.
 */
package com.zenvaria.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {
    List<PhoneBrand> phone_brands;
    List<Maker> makers;
    List<Category> categories;
    List<Goods> goods;
    List<Article> articles;
    List<Banner> banners;
    LinkedHashMap<String, Integer> hot_words;
    List<String> feedback_tags;
    Version version;

    /** A phone brand as Build.BRAND names it, with the logo and the header image of the "更多" tab. */
    static class PhoneBrand {
        String name, logo, image;
    }

    /** The maker of a product (the "品牌" filter). */
    static class Maker {
        int id;
        String name;
    }

    static class Category {
        int gc_id, guide_article;
        String gc_name, gc_image;
        List<FilterGroup> filters;
    }

    /** value is the form key the app sends the picked ids under ("brand" or "attr"); type 1 = single choice. */
    static class FilterGroup {
        String name, value;
        int type;
        List<FilterValue> datalist;
    }

    static class FilterValue {
        int id, hot;
        String name;
    }

    static class Goods {
        int goods_id, goods_commonid, gc_id, brand_id, featured, salenum, added_days_ago, store_id;
        String goods_name, goods_image;
        List<String> fits, images;
        List<Integer> attr_ids;
        List<Map<String, String>> body, specs;
        List<Shop> shops;
    }

    /** One shop that sells a product; history holds [days ago, price] pairs, oldest first. */
    static class Shop {
        String code, name;
        long shopid;
        List<double[]> history;
        /** history as [epoch seconds, price], filled when the server starts and extended by setGoodsPrice. */
        transient List<double[]> prices;
    }

    static class Article {
        int article_id, article_class, days_ago;
        String article_title, article_origin, article_abstract, article_imgsrc;
        List<String> paragraphs;
        List<Integer> goods;
    }

    static class Banner {
        String type, title, img;
        int goods_id, article_id;
    }

    static class Version {
        String vercode, version, time, description, file;
        int update_type;
    }

    /** Reads the seed and turns its "days ago" into epoch seconds counted back from now. */
    static Seed load(long now) throws IOException {
        String path = System.getProperty("stub.seed", "stubs/server/seed.json");
        Seed seed;
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        }
        for (Goods g : seed.goods) {
            for (Shop s : g.shops) {
                s.prices = new ArrayList<double[]>();
                for (double[] h : s.history) {
                    s.prices.add(new double[]{now - (long) h[0] * 86400L, h[1]});
                }
            }
        }
        return seed;
    }
}
