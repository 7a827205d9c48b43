/*
 * Holds one goods record as a mutable bean with a getter/setter pair per field, plus two boolean
 * views of the integer flags favorable and depreciate. equals and hashCode both cover all eleven
 * fields, so any setter call changes how an instance behaves in hash-based collections; set the
 * fields before putting a Goods into a HashSet or using it as a HashMap key.
 */
package com.zenvaria.bean;

public class Goods {
    private int goods_id;
    /**
     * Integer flag; isFavorable treats only the value 1 as true, so 0, 2 or -1 all read as false.
     */
    private int favorable;
    /**
     * Same rule as favorable: isDepreciate is true only when this equals 1.
     */
    private int depreciate;
    private String goods_image;
    private String goods_name;
    private double goods_price;
    private int goods_commonid;
    private int goods_sellerid;
    private int store_id;
    private int gc_id;
    private int collect_time;

    public int getCollect_time() {
        return collect_time;
    }

    public void setCollect_time(int collect_time) {
        this.collect_time = collect_time;
    }

    public int getDepreciate() {
        return depreciate;
    }

    public void setDepreciate(int depreciate) {
        this.depreciate = depreciate;
    }

    public int getGoods_commonid() {
        return goods_commonid;
    }

    public void setGoods_commonid(int goods_commonid) {
        this.goods_commonid = goods_commonid;
    }

    public int getGoods_sellerid() {
        return goods_sellerid;
    }

    public void setGoods_sellerid(int goods_sellerid) {
        this.goods_sellerid = goods_sellerid;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public int getGc_id() {
        return gc_id;
    }

    public void setGc_id(int gc_id) {
        this.gc_id = gc_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getFavorable() {
        return favorable;
    }

    public void setFavorable(int favorable) {
        this.favorable = favorable;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    /**
     * Reads through the getter, so a subclass overriding getFavorable also changes this result; an
     * unset field (int default 0) gives false.
     */
    public boolean isFavorable() {
        return getFavorable()==1?true:false;
    }

    public boolean isDepreciate() {
        return getDepreciate()==1?true:false;
    }

    @Override
    public String toString() {
        return "Goods{" +
                "goods_id=" + goods_id +
                ", favorable=" + favorable +
                ", depreciate=" + depreciate +
                ", goods_image='" + goods_image + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", goods_price=" + goods_price +
                ", goods_commonid=" + goods_commonid +
                ", goods_sellerid=" + goods_sellerid +
                ", store_id=" + store_id +
                ", gc_id=" + gc_id +
                ", collect_time=" + collect_time +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison rather than instanceof, so a subclass instance never equals a
        // plain Goods, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        Goods goods = (Goods) o;

        if (goods_id != goods.goods_id) return false;
        if (favorable != goods.favorable) return false;
        if (depreciate != goods.depreciate) return false;
        // Double.compare treats NaN as equal to NaN and separates 0.0 from -0.0, matching how
        // hashCode folds the raw price bits.
        if (Double.compare(goods.goods_price, goods_price) != 0) return false;
        if (goods_commonid != goods.goods_commonid) return false;
        if (goods_sellerid != goods.goods_sellerid) return false;
        if (store_id != goods.store_id) return false;
        if (gc_id != goods.gc_id) return false;
        if (collect_time != goods.collect_time) return false;
        // Null-safe string check: two null images are equal, but a null image and a non-null image
        // are not.
        if (goods_image != null ? !goods_image.equals(goods.goods_image) : goods.goods_image != null)
            return false;
        return goods_name != null ? goods_name.equals(goods.goods_name) : goods.goods_name == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Each step multiplies the running value by 31 and adds the next field; for goods_id 2,
        // favorable 1 and depreciate 0, the first three steps give 2, 63, then 1953 before the
        // strings are mixed in.
        result = goods_id;
        result = 31 * result + favorable;
        result = 31 * result + depreciate;
        result = 31 * result + (goods_image != null ? goods_image.hashCode() : 0);
        result = 31 * result + (goods_name != null ? goods_name.hashCode() : 0);
        // The 64-bit price bits are folded to 32 by XOR-ing the high half into the low half before
        // the int cast, so both halves affect the hash.
        temp = Double.doubleToLongBits(goods_price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + goods_commonid;
        result = 31 * result + goods_sellerid;
        result = 31 * result + store_id;
        result = 31 * result + gc_id;
        result = 31 * result + collect_time;
        return result;
    }
}
