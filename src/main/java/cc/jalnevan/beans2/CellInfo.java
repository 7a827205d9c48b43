package cc.jalnevan.beans2;

import java.io.Serializable;

public class CellInfo implements Serializable {

	public String MCC = "0000";// 获取移动用户所在国家的代号(这里是"中国")
	public String MNC = "0000";// 获取运营商代码(这里是中国移动系统)
	public String LAC = "0000";// 获取位置区域码 (获取基站信息)
	public String CELL = "0000";// 获取基站识别码 唯一识别手机(获取基站信息)
}
