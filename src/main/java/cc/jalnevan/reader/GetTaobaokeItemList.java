/*
 * Fetches one page of goods tied to a product and a category, and decodes the data array into
 * Goods objects.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Goods;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.util.List;

public class GetTaobaokeItemList extends ListReader<Goods> {
	/**
	 * 获取 商品
	 * 
	 * @param product_id
	 *            商品ID
	 * @param cid
	 *            分类ID
	 * @param order
	 *            排序方式 1 降序 0 升序
	 * @param page
	 *            页数
	 */
	public GetTaobaokeItemList(String product_id, String cid, int order,
			int page) throws Exception {
		// pagesize is fixed at 15 here, so callers control only which page they get.
		parm = "product_id=" + product_id + "&cid=" + cid + "&order=" + order
				+ "&pageno=" + page + "&pagesize=15&clientinfo="
				+ HttpTool.CLIENT_INFO;
		init("getTaobaokeItemList");
	}

	@Override
	public List<Goods> getDataList() {
		// Pairs with the inherited getTotal, which holds the reply's total field when that field
		// is present.
		Gson gson = new Gson();
		Type type = new TypeToken<List<Goods>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}
}
