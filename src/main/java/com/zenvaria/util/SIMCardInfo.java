package com.zenvaria.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import cc.jalnevan.beans2.CellInfo;

/**
 * SIM, cell and Wi-Fi details of the phone (needs READ_PHONE_STATE).
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 本机号码, may be null or "" and may start with "+86"
	 */
	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	public String getIMSI() {
		return telephonyManager.getSubscriberId();
	}

	public String getWifiMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/**
	 * MCC/MNC from the network operator, LAC/CELL from the GSM cell; "0000" where unknown.
	 */
	public CellInfo getCellInfo() {
		CellInfo cellInfo = new CellInfo();
		String operator = telephonyManager.getNetworkOperator();
		if (operator != null && operator.length() > 3) {
			cellInfo.MCC = operator.substring(0, 3);
			cellInfo.MNC = operator.substring(3);
		}
		CellLocation cellLocation = telephonyManager.getCellLocation();
		if (cellLocation instanceof GsmCellLocation) {
			GsmCellLocation location = (GsmCellLocation) cellLocation;
			cellInfo.LAC = String.valueOf(location.getLac());
			cellInfo.CELL = String.valueOf(location.getCid());
		}
		return cellInfo;
	}
}
