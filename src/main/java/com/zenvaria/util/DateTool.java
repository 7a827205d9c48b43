/*
 * Converts between Date and several fixed text formats, shifts dates by days, and computes the
 * time left until a target moment. Each method creates its own SimpleDateFormat or Calendar, so no
 * formatter is shared between calls, and all of them use the default time zone. getRemainTime and
 * isRemainTime compare against the device clock, while the GPC methods take the current time as a
 * string.
 */
package com.zenvaria.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTool {
	/**
	 * String转化为Date类型
	 * @param dateString 日期String类型，yyyy-MM-dd
	 * @return 返回对象Date
	 * @throws ParseException
	 */
	public static Date ConvertToDate(String dateString) throws ParseException{
		// SimpleDateFormat is lenient by default, so 2012-13-01 parses as January 2013 instead of
		// failing.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.parse(dateString);
	}
	
	public static Date ConvertToDate1(String date) throws ParseException{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return dateFormat.parse(date);
	}
	
	/**
	 * For example, 2012-04-25 becomes 2012年04月25日.
	 */
	public static String ConvertToCNString(String date) throws ParseException{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date myDate = df.parse(date);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return dateFormat.format(myDate);
	}
	
	public static Date nextDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.getTime(); 
		// Calendar.add rolls over months and years, so 2012-12-31 becomes 2013-01-01, and the time
		// of day is kept.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime(); 
		}
	
	public static Date next2Day(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.getTime(); 
		cal.add(Calendar.DAY_OF_MONTH, 2);
		return cal.getTime(); 
	}
	
	public static String convertToString(Date date){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}
	
	/**
	 * 毫秒时间戳转为 yyyy-MM-dd
	 */
	public static String convertDateToString(long millis) throws ParseException{
		return convertToString(new Date(millis));
	}
	
	public static String convertToStringWithOutYear(Date date){
		SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
		return df.format(date);
	}
	
	public static int getWeek(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.getTime(); 
		 // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 for Sunday
		 // through 6 for Saturday.
		 int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return week;
	}
	
	public static String getWeekString(Date date){
		int week = getWeek(date);
		// Sunday's 0 becomes 7, so Monday gives 星期1 and Sunday gives 星期7.
		if(week == 0)
			week = 7;
		return "星期"+week;
	}
	
	public static long getValiDays(Date buyDate,Date valiDate){
		// Integer division truncates, so 36 hours count as 1 day. A valiDate before buyDate gives
		// a negative count.
		long day=(valiDate.getTime()-buyDate.getTime())/(24*60*60*1000);
		return day;
	}
	
	public static String getRemainTime(String date) throws ParseException{
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Date kaiJiangDate = sFormat.parse(date);
		Date curDate = new Date();
		long seconds = (kaiJiangDate.getTime()-curDate.getTime())/1000;
		String s;
		if(seconds <= 0){
			s = "剩余0天0小时0分钟0秒";
		}
		else{
			// For 90061 seconds this gives 25 hours, 1 minute and 1 second, then 1 day and 1 hour:
			// 剩余1天1小时1分钟1秒.
			long hour = seconds/3600;
			long min = seconds%3600/60;
			long second = seconds%60;
			long day = hour/24;
			hour = hour%24;
			s = "剩余"+day+"天"+hour+"小时"+min+"分钟"+second+"秒";
		}
		return s;
		
		
	}
	
	public static long getGPCRemainSeconds(String dateString,String curDateString) throws ParseException{
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date kaiJiangDate = sFormat.parse(dateString);
		// Both strings use the space-separated pattern, so "now" comes from the caller rather than
		// the device clock.
		Date curDate = sFormat.parse(curDateString);
		long seconds = (kaiJiangDate.getTime()-curDate.getTime())/1000;
		return seconds;
	}
	
	public static String getGPCRemainTime(long seconds) throws ParseException{
		long hour = seconds/3600;
		long min = seconds%3600/60;
		long second = seconds%60;
		long day = hour/24;
		hour = hour%24;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("剩");
		// Days appear only when positive, and hours only when hours or days are positive, so 61
		// seconds gives 剩1分1秒.
		if(day>0)
			stringBuilder.append(day).append("天");
		if(hour>0 || day>0)
			stringBuilder.append(hour).append("小时");
		stringBuilder.append(min).append("分").append(second).append("秒");
		return stringBuilder.toString();
	}
	
	public static boolean isGPCRemainTime(long seconds) throws ParseException{
		
		// Zero counts as not expired; only a negative count returns true.
		return seconds<0;
	}
	
	public static boolean isRemainTime(String date) throws ParseException{
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Date kaiJiangDate = sFormat.parse(date);
		Date curDate = new Date();
		long seconds = (kaiJiangDate.getTime()-curDate.getTime())/1000;
		return seconds<0;
	}
	
	
	 
	 
}
