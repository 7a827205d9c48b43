/*
 * Fetches the phone brands of one brand type from getPhoneBrandList; getDataList turns the stored
 * array into PhoneBrand objects.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.PhoneBrand;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

public class GetPhoneBrandList extends  ListReader<PhoneBrand>{

	/**
	 * 构造手机的相关 品牌
	 * 
	 * @param brandType
	 *            品牌类型
	 */
	public GetPhoneBrandList(String brandType
	) throws Exception {
		// Built before init because init sends parm; brandType is passed through unencoded.
		parm = "brandtype=" + brandType + "&clientinfo=" + HttpTool.CLIENT_INFO;
		init("getPhoneBrandList");
	}

	@Override
	public List<PhoneBrand> getDataList() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<PhoneBrand>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}
}
