package cc.jalnevan.beans2;

import java.util.List;

/**
 * 通用的Json接受对象 有List List<Item>
 * @param <T>
 */
public class Results<T> {
	public int code;
	public String msg;
	public List<T> data;
	public int nums;
}
