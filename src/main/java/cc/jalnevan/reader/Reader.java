package cc.jalnevan.reader;

import java.util.List;

/**
 * 
 * 读取数据的协议 规定取出数据的函数 getDataList getData
 * 
 * @param <T>
 *            读回来的数据类型 例如Goods
 */
public interface Reader<T> {
	public String URL = "http://app.lemobit.com/index.php/ClientAction/";// 发送数据的地址

	/**
	 * 获得数据列表
	 * 
	 * @return 列表，如果存在错误则返回null 即通过 errCode判断成败
	 */
	public List<T> getDataList();

	/**
	 * 获得数据
	 * 
	 * @return 单个数据 ，如果存在错误则返回null 即通过 errCode判断成败
	 */
	public T getData();

	/**
	 * 获得错误码
	 */
	public int getErrCode();

	/**
	 * 获取错误的数据
	 */
	public String getErrString();
}
