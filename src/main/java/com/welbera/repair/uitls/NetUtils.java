/*
 * Checks whether the device has a connected Wi-Fi or mobile network by asking ConnectivityManager
 * about each network type separately. checkNetType and checkTypeUseable build on checkNetWork and
 * isWifiConnection, so Wi-Fi wins when both networks are connected.
 */
package com.welbera.repair.uitls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	public static final String NETTYPE_WIFI = "wifi";
	public static final String NETTYPE_MOBILE = "mobile";
	public static boolean checkNetWork(Context context){
		return isWifiConnection(context)||isBaseStationConnection(context);
	}
	
	public static boolean isBaseStationConnection(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info =  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null NetworkInfo means the device has no network of this type, which counts as not
		// connected.
		return info !=null?
				info.isConnected():false;
	}
	
	public static boolean isWifiConnection(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info =  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info !=null?
				info.isConnected():false;
	}
	
	/**
	 * Returns NETTYPE_WIFI when Wi-Fi is connected, NETTYPE_MOBILE when only mobile is, and null
	 * when neither is.
	 */
	public static String checkNetType(Context context){
		String nettype = null;
		boolean checkNetWork = checkNetWork(context);
		if (checkNetWork) {
			boolean wifiConnection = isWifiConnection(context);
			if (wifiConnection) {
				nettype = NETTYPE_WIFI;
			}else {
				nettype = NETTYPE_MOBILE;
			}
		}
		return nettype;
	}
	
	public static boolean checkTypeUseable(Context context){
		String type = checkNetType(context);
		// Only the combined connectivity check decides the result; type is used just for the log
		// message.
		boolean usable = checkNetWork(context);
		if (usable) {
			PFLog.i("当前网络是 ＝ "+type+"--状态 = "+usable);
			return true;
		}
		
		return false;
	}

}
