/*
 * Plain holder for category fields, including names, ids and image references.
 */
package cc.jalnevan.beans;

public class Category {

    public String name;
    public String cid;
    public String typeId;
    public String parent_cid;
    public String imgUrl;
    public String bgImg;

    public int id;
    public int resId;

}
