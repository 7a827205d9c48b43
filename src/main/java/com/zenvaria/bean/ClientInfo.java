/*
 * Gathers screen, SIM, network, app version, channel and location details into one slash-separated
 * string, which is served as a request header map. build makes a single shared instance from the
 * first Context it gets. The constructor fills the device and package fields and then builds the
 * string. updateClientInfo rebuilds the string, so changes to the static LAT, LONG or USER appear
 * only after it runs again.
 */
package com.zenvaria.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.zenvaria.util.DimenTool;
import com.zenvaria.util.SIMCardInfo;

import java.util.HashMap;
import java.util.Map;

import cc.jalnevan.beans2.CellInfo;

public class ClientInfo {
	public static String USER = "0000";// 用户ID

	private String clientInfoString;// 客户端信息，经过转化之后的表示
	public String SOURCE = "lemo";// 下载源
	public static String LAT = "0000";// 纬度
	public static String LONG = "0000";// 经度
	public String deviceId = "0000";// 设备识别码 IMSI
	public String screen = "0000";// 设备屏幕大小
	public String version;// 版本号(如3.1.0)
	public int vercode;// 版本型号(如100交给对应的值)
	public String phone = "0000";// 电话号码
	public int VERCODE = 102;// 客户端版本序号
	public String mac = "0000"; // MAC地址

	private ClientInfo(Context context) {

		// 屏幕
		this.screen = DimenTool.getWidthPx(context) + "*"
				+ DimenTool.getHeightPx(context);
		// 设备号，电话号
		SIMCardInfo simInfo = new SIMCardInfo(context);
		this.phone = simInfo.getNativePhoneNumber();
		this.deviceId = simInfo.getIMSI();
		this.mac = simInfo.getWifiMacAddress(context);
		// 版本号
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		// If the package lookup fails, version becomes an empty string and vercode stays 0, but
		// the header string is still built.
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			this.version = packInfo.versionName + "";
			this.vercode = packInfo.versionCode;
			ApplicationInfo info = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Replaces the default source with the channel value from the app's manifest
			// meta-data; Bundle.getString returns null if the key is absent.
			this.SOURCE = info.metaData.getString("UMENG_CHANNEL");

		} catch (NameNotFoundException e) {
			e.printStackTrace();
			this.version = "";
		}
		// Runs last so that the string picks up the version and source set above.
		updateClientInfo(simInfo);
	}

	/**
	 * 更新手机的信息
	 * 
	 * @param simInfo
	 * @param brand
	 * @param model
	 */
	public void updateClientInfo(SIMCardInfo simInfo, String brand, String model) {
		// Cell codes are read from the SIM helper on every rebuild, not once at construction.
		CellInfo cellInfo = simInfo.getCellInfo();
		StringBuffer sb = new StringBuffer();
		// Fields are key=value pairs joined by /, for example
		// systeminfo=android4.4/version=3.1.0/vercode=100; values containing / or = are appended
		// as they are.
		sb.append("systeminfo=").append("android" + Build.VERSION.RELEASE) // 操作系统，如android4.4
				.append("/version=").append(version) // 客户端版本
				.append("/vercode=").append(vercode) // 客户端版本型号
				.append("/source=").append(this.SOURCE) // 下载渠道
				.append("/brand=").append(brand) // 手机品牌
				.append("/model=").append(model) // 手机型号
				.append("/mcc=").append(cellInfo.MCC) // 公共陆地移动网络ID，用来识别移动用户所在的国家（中国是460）
				.append("/mnc=").append(cellInfo.MNC) // 移动网号，移动网络运营商的代号（中国移动系统是00）
				.append("/lac=").append(cellInfo.LAC) // 位置区号
				.append("/cellid=").append(cellInfo.CELL) // 基站ID，获取基站识别码 唯一识别手机。
				.append("/mac=").append(mac) // mac地址
				.append("/geolat=").append(LAT) // 纬度
				.append("/geolong=").append(LONG) // 经度
				.append("/screen=").append(screen) // 屏幕分辨率，如1080*1920
				.append("/deviceid=").append(deviceId) // IMSI
				.append("/user=").append(USER) // userid
				.append("/phone=").append(phone) // 手机电话号
				.append("/requestfrom=").append("phoneclient");

		clientInfoString = sb.toString();
	}

	public void updateClientInfo(SIMCardInfo simInfo) {
		updateClientInfo(simInfo, android.os.Build.BRAND,
				android.os.Build.MODEL);
	}

	/**
	 * 
	 * @param context
	 * @return 单例
	 */
	public static ClientInfo build(Context context) {
		// Lazy singleton: only the first Context is used, and later calls return the same instance
		// whatever Context they pass.
		if (clientInfo == null) {
			clientInfo = new ClientInfo(context);
		}
		return clientInfo;
	}

	public static ClientInfo clientInfo;

	/**
	 * Builds a new map on each call, holding one header whose value is the cached client string.
	 */
	public Map<String, String> getHeadMap() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("LemoAgent", clientInfoString);
		return headers;
	}
}
