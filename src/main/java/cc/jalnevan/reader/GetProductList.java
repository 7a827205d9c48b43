package cc.jalnevan.reader;

import cc.jalnevan.beans.Product;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.util.HttpTool;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

/**
 * 获取 商品
 * 
 */
public class GetProductList extends ListReader<Product> {
	/**
	 * 
	 * @param cid
	 *            分类ID
	 * @param order
	 *            排序方式 1 降序 0 升序 2 综合
	 * @param page
	 *            页数
	 * @param pvs
	 *            筛选条件 例如对应品牌 格式是： 1:2,3,4;2:7,8,9
	 * @param price
	 *            例如格式 100_200，_200，500_0等格式
	 */
	public GetProductList(String cid, int order, int page, String pvs,
			String price) throws Exception {
		if (pvs != null) {
			parm = "cid=" + cid + "&order=" + order + "&pageno=" + page
					+ "&pvs=" + URLEncoder.encode(pvs, "utf-8") + "&price=" + price
					+ "&clientinfo=" + HttpTool.CLIENT_INFO;
			init("getProducts");
		} else {
			parm = "cid=" + cid + "&order=" + order + "&pageno=" + page
					+ "&price=" + price + "&clientinfo="
					+ HttpTool.CLIENT_INFO;
			init("getProducts");
		}

	}

	@Override
	public List<Product> getDataList() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Product>>() {
		}.getType();
		return gson.fromJson(data.data, type);
	}
}
