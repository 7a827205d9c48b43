/*
 * A typed description entry with a tip and content. It is Serializable, so it can sit inside
 * Product.
 */
package cc.jalnevan.beans;

import java.io.Serializable;

public class DescItem implements Serializable {

    public String type;
    public String tip;
    public String content;

}
