/*
 * Deprecated goods record from a listing. The save field is not filled from data but computed by
 * jisuan.
 */
package cc.jalnevan.beans;

import java.util.List;

@Deprecated
public class Goods {

    public double express_fee;
    public String volume;
    public String product_id;
    public double price;
    public String location;
    public String freight_payer;
    public String post_fee;
    public String ems_fee;
    public String title;
    public String pic_url;
    public String click_url, wap_detail_url, wap_desc;
    public String cid;
    public double save;

    /**
     * Sets save to price_current minus price on each item of the list passed in and returns that
     * same list. For example, 100 minus 80 gives 20, and an item dearer than price_current gets a
     * negative value.
     */
    public static List<Goods> jisuan(List<Goods> list, double price_current) {
        for (Goods item : list) {
            item.save = price_current - item.price;
        }
        return list;
    }

}
