/*
 * Fetches the phone models under one brand id from getPhoneTypeList and decodes them into
 * PhoneType objects.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.PhoneType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

public class GetPhoneTypeList extends  ListReader<PhoneType>{
	/**
	 * 构造获取手机类型
	 * 
	 * @param pid
	 *            品牌ID
	 */
	public GetPhoneTypeList(String pid) throws Exception {
		parm = "pid=" + pid + "&clientinfo=" + HttpTool.CLIENT_INFO;
		init("getPhoneTypeList");
	}

	@Override
	public List<PhoneType> getDataList() {
		// Decodes afresh on each call; nothing is cached between calls.
		Gson gson = new Gson();
		Type type = new TypeToken<List<PhoneType>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}
}
