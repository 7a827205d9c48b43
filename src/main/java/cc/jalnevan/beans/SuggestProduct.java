/*
 * Deprecated suggested-product record, with image size fields that default to 1.
 */
package cc.jalnevan.beans;

import java.io.Serializable;

@Deprecated
public class SuggestProduct implements Serializable {

    public String product_id;
    public int heigth=1;
    public int width=1;
    public String price;
    public String image_url;

}
