package com.zenvaria.bean;

import java.util.HashMap;
import java.util.List;

public class Filter {
	public String name;// 品牌名字
	public String value;// 对应的Key
	public int type;// 单选还是多选 1单选 2 多选
	public List<Data> datalist;
	public boolean isSelected;// 标签是否有选中项(客户端状态)

	public static class Data {
		public String name;
		public int classid;
		public boolean select;// 是否选择
		public int hot;// 1 热门
		public int id;

	}

	public boolean isSingle() {
		return type == 1;
	}

	/**
	 * 将数据变为逗号表达形式 例如 220,333,444,555
	 * 
	 * @return
	 */
	public String getValues() {
		StringBuilder valuesString = new StringBuilder();
		if (datalist == null) {
			return valuesString.toString();
		}
		for (int i = 0; i < datalist.size(); i++) {
			Filter.Data data = datalist.get(i);
			if (data.select) {
				valuesString.append(data.classid);
				valuesString.append(',');
			}
		}
		if (valuesString.length() > 0) {
			valuesString.deleteCharAt(valuesString.length() - 1);
		}
		return valuesString.toString();
	}

	/**
	 * Key = the group's value, val = its selected classids. All groups whose value is "attr"
	 * share one "attr" entry that ends with a separator, e.g. "12,40,41,".
	 */
	public static HashMap<String, String> getParm(Results<Filter> results) {
		HashMap<String, String> parm = new HashMap<>();
		StringBuilder attr = new StringBuilder();

		for (int i = 0; i < results.data.size(); i++) {

			Filter filter = results.data.get(i);// 遍历每一个过滤器
			String values = filter.getValues();
			if (values.length() > 0) {
				if ("attr".equals(filter.value)) {
					attr.append(values).append(',');
				} else {
					parm.put(filter.value, values);
				}
			}
		}
		if (attr.length() > 0) {
			parm.put("attr", attr.toString());
		}
		return parm;

	}
}
