/*
 * Base for readers whose reply holds one JSON object under data. A subclass constructor sets parm
 * and then calls init with an action name. init fetches and parses the reply, keeps the data
 * object as a JSON string for getData, and stores errorcode and errormsg for the getters. Any JSON
 * or number parsing failure propagates out of that constructor.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Data;

import com.yy.util.HttpTool;

import java.util.List;

import org.json.JSONObject;

/**
 * 接口DataReader 有单独的数据更新数据的方法
 * 
 * @param <T>
 *            数据的类型
 */
public abstract class DataReader<T> implements Reader<T> {

	// 三个得到的参数
	protected Data data = new Data();
	protected int ecode = -1;
	protected String errString;

	protected String parm;// 请求参数

	/**
	 * 初始化 加载数据，得使用网络
	 */
	protected void init(String name) throws Exception {

		// 获取返回的数据
		String response = HttpTool.getString(name, parm);
		// 如果数据是空的，则错误号设置为-1
		if (response == null) {
			ecode = -1;
			errString = "空数据";
			return;
		}
		JSONObject json = new JSONObject(response);
		data = new Data();
		data.errCode = json.getString("errorcode");
		data.errString = json.getString("errormsg");

		// The data member is read only when errorcode is "0", so an error reply needs no data
		// member.
		if (data.errCode.equals("0")) {
			JSONObject data_json = json.getJSONObject("data");
			data.data = data_json.toString();
		}

		ecode = Integer.parseInt(data.errCode.trim());
		errString = data.errString.trim();
	}

	@Override
	public List<T> getDataList() {
		throw new IllegalAccessError("getDataList 不能在 DataReader的子类调用");
	}

	@Override
	public int getErrCode() {
		return ecode;
	}

	@Override
	public String getErrString() {
		return errString;
	}

}
