/*
 * Base for readers that only report a status. init fetches the named action with parm and stores
 * errorcode and errormsg without reading any data member. Both data getters throw
 * IllegalAccessError, so callers use only getErrCode and getErrString.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Data;

import com.yy.util.HttpTool;

import java.util.List;

import org.json.JSONObject;

public abstract class StateReader implements Reader<Integer> {

	// 三个得到的参数
	protected Data data;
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

		// Throws NumberFormatException if errorcode is not an integer; a null reply leaves ecode
		// at -1.
		ecode = Integer.parseInt(data.errCode.trim());
		errString = data.errString.trim();
	}

	@Override
	public List<Integer> getDataList() {
		throw new IllegalAccessError("getDataList 不能在 StateReader的子类调用");
	}

	@Override
	public Integer getData() {
		throw new IllegalAccessError("getData 不能在 StateReader的子类调用");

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
