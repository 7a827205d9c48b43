/*
 * Fetches the values of one property within a category from getItemPropValueList. As a DataReader,
 * init keeps a single data object as a string; getData decodes it into one Prop, and getDataList
 * decodes the same string as a Prop list.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Prop;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

public class GetItemPropValueList extends DataReader<Prop> {
	/**
	 * 获取商品属性的取值
	 * 
	 * @param cid
	 *            分类ID
	 * @param pid
	 *            属性ID
	 */
	public GetItemPropValueList(String cid, String pid) throws Exception {
		// cid and pid are joined into the query unencoded.
		parm = "cid=" + cid + "&pid=" + pid + "&clientinfo="
				+ HttpTool.CLIENT_INFO;
		init("getItemPropValueList");
	}

	@Override
	public List<Prop> getDataList() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Prop>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}

	@Override
	public Prop getData() {
		Gson gson = new Gson();
		Type type = new TypeToken<Prop>() {
		}.getType();
		return gson.fromJson(data.data, type);

	}
}
