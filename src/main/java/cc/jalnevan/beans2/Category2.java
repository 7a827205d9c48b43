/*
 * Plain data holder for a second-level category; every field is public.
 */
package cc.jalnevan.beans2;

/**
 * 二级分类
 */
public class Category2 {
	public String name;
	public String imgsrc;
	public String bgimg;
	public String category;
	public int filter;
}
