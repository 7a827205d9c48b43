/*
 * Fetches the child locations for a location id from getLocationList and decodes the data array
 * into Location objects.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

public class GetLocationList extends ListReader<Location> {
	/**
	 * 获取地区列表
	 * 
	 * @param location_id
	 *            地区ID
	 */
	public GetLocationList(String location_id) throws Exception {
		// location_id goes into the query unencoded, and client info is always the last parameter.
		parm = "location_id=" + location_id + "&clientinfo="
				+ HttpTool.CLIENT_INFO;
		init("getLocationList");
	}

	@Override
	public List<Location> getDataList() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Location>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}
}
