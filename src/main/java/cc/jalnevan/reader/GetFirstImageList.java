/*
 * Fetches the getFirstImageList action, sending only the client info, and decodes the returned
 * data array into ZhuanTi objects.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.ZhuanTi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取 专题
 * 
 */
public class GetFirstImageList extends ListReader<ZhuanTi> {

	public GetFirstImageList() throws Exception {
		// parm must be set before init, because init sends whatever parm holds.
		parm = "clientinfo=" + HttpTool.CLIENT_INFO;
		super.init("getFirstImageList");
	}

	@Override
	public List<ZhuanTi> getDataList() {
		// 获取传递过来的数据，提取数据
		Gson gson = new Gson();
		Type type = new TypeToken<List<ZhuanTi>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}

}
