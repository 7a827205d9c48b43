/*
 * Same request shape as GetItemPropList but sent to the getItemCatProps action; the data array is
 * decoded into Prop objects.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Prop;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

public class GetItemPropList2 extends ListReader<Prop> {

	/**
	 * 获取分类下的商品属性
	 * 
	 * @param cid
	 *            分类ID
	 */
	public GetItemPropList2(String cid) throws Exception {
		parm = "cid=" + cid + "&clientinfo=" + HttpTool.CLIENT_INFO;
		init("getItemCatProps");
	}

	@Override
	public List<Prop> getDataList() {
		// Gson returns null when data.data is null.
		Gson gson = new Gson();
		Type type = new TypeToken<List<Prop>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}
}
