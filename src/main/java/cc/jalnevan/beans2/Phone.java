package cc.jalnevan.beans2;

/**
 * 手机型号
 */
public class Phone {
	public String name;// 型号名字
}
