/*
 * Prepares HTTP connections to a ClientAction service and to image URLs, and sends device details
 * in a clientinfo header. Static fields hold the device, location and network state. The static
 * initializer fills the build-derived fields and builds CLIENT_INFO, and init later adds the
 * device ID, the proxy flag and the location. getHttpURLConnection returns an unconnected POST
 * connection, optionally through a fixed HTTP proxy and with Basic credentials, and getString
 * connects, writes the body and reads the reply as UTF-8 text. getImage and getBitmap fetch bytes
 * over GET, and readStream collects them.
 */
package com.yy.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import cc.jalnevan.app.NetType;

import com.yy.bean.User;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

@Deprecated
public class HttpTool {
	/**
	 * Sent as the clientinfo header by the connection methods that take no explicit info. It is a
	 * snapshot that only updateClientInfo rebuilds.
	 */
	public static String CLIENT_INFO;
	public static String VERSION = "2.1.2";
	public static int VERCODE = 102;
	public static String SOURCE = "lemo";
	public static String DEVICE_ID = "0000";
	public static String SCREEN = "0000";
	public static String DATE = "20120425";
	public static String systemInfo = "android";
	
	/**
	 * When true, getImage and getHttpURLConnection open their connections through a fixed HTTP
	 * proxy on port 80. init sets it.
	 */
	public static boolean iswap = false;
	public static String MODEL = "0000";
	public static String BRAND = "0000";
	public static String PHONE = "0000";
	public static String LAT = "0000";
	public static String LONG = "0000";
	public static String MAC_IP = "0000";
	public static String USER = "0000";

	static {
		// The field initializers above have already run, so the OS release string is appended to
		// "android" before CLIENT_INFO is built.
		String sdkRelease = Build.VERSION.RELEASE;
		systemInfo += sdkRelease;
		MODEL = Build.MODEL;
		BRAND = Build.BRAND;
		// Building CLIENT_INFO last lets it pick up the MODEL and BRAND just assigned.
		updateClientInfo();
	}
	
	
	private static String TAG = "HTTPTOOL"; //using for logcat
	
	/**
	 * 更新CLIENT_INFO的值
	 */
	public static void updateClientInfo(){
		// Joins key:value pairs with "/" in a fixed order. mcc, mnc, lac and cellid are always
		// written as the literal 0000 rather than read from a field.
		StringBuilder builder = new StringBuilder();
		builder.append("systeminfo:")
		.append(systemInfo)
		.append("/lemo:")
		.append(VERSION) 
		.append("/source:")
		.append(SOURCE) 
		.append("/brand:")
		.append(BRAND) 
		.append("/model:")
		.append(MODEL)
		.append("/mcc:")
		.append("0000")
		.append("/mnc:")
		.append("0000")
		.append("/lac:")
		.append("0000")
		.append("/cellid:")
		.append("0000")
		.append("/mac:")
		.append(MAC_IP)
		.append("/geolat:")
		.append(LAT)
		.append("/geolong:")
		.append(LONG)
		.append("/screen:")
		.append(SCREEN)
		.append("/deviceid:")
		.append(DEVICE_ID)
		.append("/user:")
		.append(USER)
		.append("/phone:")
		.append(PHONE)
		.append("/requestfrom:")
		.append("phoneclient");
		
		CLIENT_INFO = builder.toString();
	}
 
	/**
	 * 读取设备ID、网络类型和位置
	 * @param application
	 */
	public static void init(Application application){
		// None of these assignments rebuild CLIENT_INFO, so updateClientInfo has to be called
		// afterwards for the new device ID and location to reach the header.
		DEVICE_ID = HttpTool.getCPUSerial();
		// Must run before connections are opened, because the proxy choice reads iswap each time a
		// connection is made.
		iswap = new NetType(application).isWap();
		Location location = LocationTool.getLocation(application);
		// Without a location, LAT and LONG keep their previous values.
		if(location != null){
			LAT = location.getLatitude()+"";
			LONG = location.getLongitude()+"";
		}
	}
	
	/**
	 * 向ClientAction接口POST参数并返回响应内容
	 * @param name 接口名称
	 * @param parm 请求参数
	 * @return 响应内容
	 * @throws Exception 
	 */
	public static String getString(String name,String parm) throws Exception{
		// name is appended to the base path as is, and the request carries the current
		// CLIENT_INFO.
		String urlpath = "http://app.shop.example/index.php/ClientAction/"+name;
		
		HttpURLConnection conn = getHttpURLConnection(urlpath);
		return getString(conn, parm);
	}
	
	public static String getString(HttpURLConnection conn,String parm) throws SocketTimeoutException, IOException{
		// A null connection fails at once with an IOException rather than a NullPointerException.
		if(conn == null){
			throw new IOException("connection not open");
		}
		StringBuilder builder = new StringBuilder();
		BufferedReader in = null;
		
		try {
			conn.connect();
			// writeBytes sends only the low eight bits of each char, so parm has to be ASCII, for
			// example an already URL-encoded form such as a=1&b=2.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(parm);
			out.flush();
			out.close();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line;
			while ((line = in.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The original exception is only printed. Callers get a new IOException with a fixed
			// message and no cause attached.
			throw new IOException("HTTPTool getString has IOException ");
		} finally {
			// Runs on success and on failure alike: it closes the reader if it was opened, then
			// disconnects.
			if (in != null) {
				in.close();
			}
			if(conn != null){
				conn.disconnect();
			}
		}
 
		return builder.toString();
	}
	
	public static String getString(HttpURLConnection conn) throws SocketTimeoutException, IOException{
		// Sends an empty body, so the connection still has to allow output, as the ones from
		// getHttpURLConnection do.
		return getString(conn, "");
	}
	
	
	/**
	 * 响应码不是200时返回null
	 * 
	 * @param urlpath
	 *            图片URL的地址
	 * @return 图片的byte[]
	 * @throws Exception
	 */
	public static byte[] getImage(String urlpath)throws Exception{
		URL url = new URL(urlpath);
		HttpURLConnection conn;
		if(iswap){
			java.net.Proxy proxy = new java.net.Proxy(Proxy.Type.HTTP,
					new InetSocketAddress("10.0.0.172",80)); 
			conn = (HttpURLConnection)url.openConnection(proxy);
		}
		else{
			conn = (HttpURLConnection)url.openConnection(); 
		}
		conn.setRequestMethod("GET");
		// Only connecting is limited to six seconds; no read timeout is set.
		conn.setConnectTimeout(6 * 1000);
		
		
		// getResponseCode performs the request, and the second call reuses the code already
		// received.
		System.out.print(conn.getResponseCode());
		if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
			InputStream inputStream = conn.getInputStream();
			return	readStream(inputStream);
		}
		// Any status other than 200 yields null instead of an exception.
		return null;
	}
	
	public static Bitmap getBitmap(String url)throws Exception{
		byte[] b = getImage(url);
		// decodeByteArray also returns null for bytes it cannot decode, so null covers both a
		// failed fetch and an undecodable image.
		return b == null ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}
	
	public static byte[] readStream(InputStream inputStream) throws Exception{
		// Copies in 1 KB chunks until read returns -1. Both streams are closed here, so the caller
		// must not reuse inputStream.
		byte[] buffer=new byte[1024];
		int len=-1; 
		ByteArrayOutputStream outStream=new ByteArrayOutputStream();
		while((len=inputStream.read(buffer))!=-1){
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inputStream.close();
		return outStream.toByteArray();
	}
	
	public static HttpURLConnection getHttpURLConnection(String urlString) throws Exception{
		return getHttpURLConnection(urlString,CLIENT_INFO);
	}
	
	
	public static HttpURLConnection getHttpURLConnection(String urlString,String clientInfo) throws Exception{
		try {
			URL postUrl = new URL(urlString);
			HttpURLConnection urlConnection; 
			if(iswap){
				java.net.Proxy proxy = new java.net.Proxy(Proxy.Type.HTTP,
						new InetSocketAddress("10.0.0.172",80)); 
				urlConnection = (HttpURLConnection)postUrl.openConnection(proxy);
			}
			else{
				urlConnection = (HttpURLConnection) postUrl.openConnection(); 
			}
			
			// The connection is only configured here; getString calls connect. Connecting may take
			// up to 20 seconds.
			urlConnection.setConnectTimeout(20000);
			urlConnection.setDoOutput(true); 
			urlConnection.setDoInput(true); 
			urlConnection.setRequestMethod("POST"); 
			urlConnection.setUseCaches(false); 
			urlConnection.setInstanceFollowRedirects(true);
			
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
			urlConnection.setRequestProperty("clientinfo", clientInfo);
			return urlConnection;
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("getHttpURLConnection has IOException");
		}
	}
	
	public static HttpURLConnection getHttpURLConnection(String urlString,User user) throws Exception{
		return getHttpURLConnection(urlString,user,CLIENT_INFO);
	}
	
	public static HttpURLConnection getHttpURLConnection(String urlString,User user,String clientInfo) throws Exception{
		HttpURLConnection urlConnection = getHttpURLConnection(urlString, clientInfo);
		// A null user throws NullPointerException here. Name a and password b give "a:b", which
		// Base64Coder encodes for the Basic Authorization header.
		String str = user.getName()+":"+user.getPwd();
		urlConnection.setRequestProperty("Authorization", "Basic "+Base64Coder.encodeString(str)); 
		return urlConnection;
	}
	 
	/**
	 * 读取CPU序列号
	 */
	public static String getCPUSerial() {
		// cpuAddress keeps its sixteen-zero default when no Serial line is found, when the output
		// ends, or when reading fails.
		String str = "", strCPU = "", cpuAddress = "0000000000000000";
		try {
			// 读取CPU信息
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// 查找CPU序列号
			for (int i = 1; i < 100; i++) {
				str = input.readLine();
				if (str != null) {
					// 查找到序列号所在行
					if (str.indexOf("Serial") > -1) {
						// 提取序列号
						strCPU = str.substring(str.indexOf(":") + 1,
								str.length());
						// 去空格
						cpuAddress = strCPU.trim();
						break;
					}
				} else {
					// 文件结尾
					break;
				}
			}
		} catch (IOException ex) {
			// 赋予默认值
			ex.printStackTrace();
		}
		Log.i(TAG, "CPU ID = " + cpuAddress);
		return cpuAddress;
	}

}
