package cc.jalnevan.beans2;

/**
 * 通用的Json接受对象 CODE MSG DATA
 * @param <T>
 */
public class Result<T> {
	public int code;
	public String msg;
	public T data;
}
