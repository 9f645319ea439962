/*
 * Gathers device and app values as strings; the version, IMEI and MAC getters turn a failure or
 * null into an empty string, and getRandomId keeps a generated id in shared preferences.
 */
package com.dratalix.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备与应用信息
 */
public class SqTool {
	private static final String RANDOM_ID = "randomId";

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImei(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// getDeviceId may return null, for example on a device without telephony, which
			// becomes an empty string.
			return imei == null ? "" : imei;
		} catch (Exception e) {
			// 没有READ_PHONE_STATE权限
			return "";
		}
	}

	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 网络类型：wifi、mobile或none
	 */
	public static String getNetType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network, or one that is still connecting, reports none.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Only TYPE_WIFI is wifi; any other connected type, such as ethernet, is reported as
		// mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getRandomId(Context context) {
		return getRandomId(context, context.getSharedPreferences("sq_sdk_info", Context.MODE_PRIVATE));
	}

	/**
	 * 已保存的随机序列，没有时生成一个并保存
	 */
	public static String getRandomId(Context context, SharedPreferences preferences) {
		String randomId = preferences.getString(RANDOM_ID, "");
		if (randomId.length() == 0) {
			// A random UUID without dashes gives 32 hex characters; commit writes synchronously,
			// so the same id comes back on later calls and after restarts.
			randomId = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(RANDOM_ID, randomId).commit();
		}
		return randomId;
	}
}
