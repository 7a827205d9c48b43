/*
 * Fetches the published versions from getVersionList. getNewVersion decodes that list and returns
 * its first entry, treating it as the newest.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Version;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取 版本列表
 * 
 */
public class GetVersionList extends ListReader<Version> {

	public GetVersionList() throws Exception {
		parm = "clientinfo=" + HttpTool.CLIENT_INFO;
		init("getVersionList");
	}

	@Override
	public List<Version> getDataList() {
		// 获取传递过来的数据，提取数据
		Gson gson = new Gson();
		Type type = new TypeToken<List<Version>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}

	public Version getNewVersion() {
		List<Version> decList = getDataList();

		// A null list and an empty list both yield null, so callers must check the result before
		// use.
		if (decList == null || decList.size() <= 0) {
			return null;
		} else {
			return decList.get(0);// 返回最新的一个版本
		}
	}

}
