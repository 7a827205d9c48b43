/*
 * Plain holder pairing a brand's class id with its name.
 */
package cc.jalnevan.beans2;

//品牌
public class Brand {
	public String classid;
	public String name;
}
