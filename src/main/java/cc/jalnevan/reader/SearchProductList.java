/*
 * Builds a paged keyword search request, then parses the inherited data field's JSON text into a
 * list of Product.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Product;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

/**
 * 搜索框
 *
 */
public class SearchProductList extends  ListReader<Product>{
	/**
	 * 
	 * @param page 页数
	 * @param keyword 搜索关键词
	 */
	public SearchProductList(int page,String keyword) throws Exception {
		// The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the query
		// string.
		parm = "pageno=" + page + "&keyword=" + URLEncoder.encode(keyword, "utf-8")
				+ "&clientinfo=" + HttpTool.CLIENT_INFO;
		init("searchInfo");
	}

	@Override
	public List<Product> getDataList() {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the List<Product> element type that erasure would
		// lose, so Gson builds Product objects.
		Type type = new TypeToken<List<Product>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}
	
}
