/*
 * Requests the category list for one type from getItemCateList and decodes the returned array into
 * Category objects through Gson.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Category;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

public class GetItemCateList extends ListReader<Category> {

	/**
	 * 构造商品的相关分类
	 * 
	 * @param type
	 *            分类类型
	 */
	public GetItemCateList(int type) throws Exception {
		// Built before init, which sends it; for example, type 3 yields type=3&clientinfo=
		// followed by the client info.
		parm = "type=" + type + "&clientinfo=" + HttpTool.CLIENT_INFO;
		init("getItemCateList");
	}

	@Override
	public List<Category> getDataList() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Category>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}
}
