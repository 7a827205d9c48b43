/*
 * Serializable product record. Its desc list holds DescItem entries, which are Serializable too.
 */
package cc.jalnevan.beans;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {

    /**
     * The picture size defaults to 1 by 1 rather than 0 when the data supplies no size.
     */
    public int pic_width=1;
    public int pic_length=1;

    public String product_id;
    public String price;
    public String pic_url;
    public String bigImgUrls;
    public String imgUrl;
    public String name;
    public String cid;
    public int flag_field;
    public List<DescItem> desc;
    public String sale_props_str;
    public String props_str;
    public String customer_props;
    public String advice_item;
    public String binds_str;

}
