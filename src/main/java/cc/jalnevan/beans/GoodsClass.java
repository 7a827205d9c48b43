/*
 * Holds a goods class record, with ids, serial numbers, name and remark as strings.
 */
package cc.jalnevan.beans;

public class GoodsClass {

    public String id;
    public String shopSN;
    public String name;
    public String goodsSN;
    public String imgSN;
    public String remark;

}
