/*
 * Fetches one page of suggested products from getSuggestProductList and decodes the data array
 * into Product objects.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Product;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

public class GetSuggestProductList extends ListReader<Product> {
	/**
	 * @param page
	 *            页数
	 */
	public GetSuggestProductList(int page)
			throws Exception {
		// page is sent as pageno; for example, page 2 gives pageno=2&clientinfo= followed by the
		// client info.
		parm = "pageno=" + page + "&clientinfo=" + HttpTool.CLIENT_INFO;
		init("getSuggestProductList");
	}

	@Override
	public List<Product> getDataList() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Product>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}
}
