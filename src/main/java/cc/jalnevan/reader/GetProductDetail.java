/*
 * Fetches one product's details from getProductDetail. getData decodes the stored data object
 * straight into a Product, and no TypeToken is needed because Product is not generic.
 */
package cc.jalnevan.reader;

import cc.jalnevan.beans.Product;

import com.google.gson.Gson;
import com.yy.util.HttpTool;

/**
 * 获取 商品
 *
 */
public class GetProductDetail extends  DataReader<Product>{
	/**
	 * 
	 * @param product_id
	 *            商品ID
	 */
	public GetProductDetail(String product_id) throws Exception {
		parm = "product_id=" + product_id + "&clientinfo=" + HttpTool.CLIENT_INFO;
		init("getProductDetail");
	}

	@Override
	public Product getData() {
		Gson gson = new Gson();
		return gson.fromJson(data.data, Product.class);
	}
	
}
