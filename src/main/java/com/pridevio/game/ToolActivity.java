/*
 * Static helpers that report device, storage, memory and app details, format Time values as text,
 * and read a key/value config file. Many of them reach the running activity through
 * UnityPlayer.currentActivity, so it must be set before they are called. The CPU name and the
 * parsed config are kept in static fields, so each is worked out once and then returned from
 * memory.
 */
package com.pridevio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ToolActivity {

	/**
	 * 取得系统信息
	 */

	/**
	 * SDKVersion
	 */
	public static String GetAndroidVersion() {
		return android.os.Build.VERSION.SDK;
	}

	/**
	 * Android版本
	 */
	public static String GetAndroidVersion2() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 机型
	 */
	public static String GetPlatformVersion() {
		return android.os.Build.MODEL;
	}

	/**
	 * 品牌
	 */
	public static String GetCompany() {
		return android.os.Build.BRAND;
	}

	/**
	 * 屏幕宽
	 */
	public static int GetScreenSizeWidth(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * 屏幕高
	 */
	public static int GetScreenSizeHight(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * ROM空闲空间
	 */
	public static long GetROMFreeSpace() {
		return Environment.getDataDirectory().getFreeSpace();
	}

	/**
	 * ROM总空间
	 */
	public static long GetROMTotalSpace() {
		return Environment.getDataDirectory().getTotalSpace();
	}

	/**
	 * RAM空闲内存
	 */
	public static long GetRAMFreeSpace() {
		ActivityManager manager = (ActivityManager) GetActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		return info.availMem;
	}

	/**
	 * RAM总内存
	 */
	public static long GetRAMTotalSpace() {
		ActivityManager manager = (ActivityManager) GetActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		return info.totalMem;
	}

	/**
	 * 获取CPU型号
	 */
	private static String cpuName;
	/**
	 * Reads only the first line of /proc/cpuinfo and keeps the text after the first colon and the
	 * whitespace after it, e.g. "Processor : ARMv7" gives "ARMv7". If the file is empty or that
	 * line has no such colon, the fallback text is cached instead, so the file is not read again.
	 */
	public static String getCpuName() {
		if(cpuName != null)
		{
			return cpuName;
		}
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			String[] array = text.split(":\\s+", 2);
			cpuName = array[1];
			return cpuName;
		} catch (Exception e) {
			cpuName = "未知cpu型号";
			return cpuName;
		}
	}
	
	/**
	 * 格式化时间
	 */
	public static String FormaTime(Time time) {

		// Each part is padded to two digits, so hour 9, minute 5, second 7 prints as "09:05:07".
		String hour = time.hour < 10 ? "0" + time.hour : time.hour + "";

		String minute = time.minute < 10 ? "0" + time.minute : time.minute + "";

		String second = time.second < 10 ? "0" + time.second : time.second + "";

		return hour + ":" + minute + ":" + second;
	}

	/**
	 * 格式化日期
	 */
	public static String FormatDate(Time time) {

		String year = time.year + "-";

		// Time.month counts from 0, so one is added: January prints as "01".
		String month = (time.month + 1 < 10 ? "0" + (time.month + 1) : (time.month + 1) + "") + "-";

		// Day 3 prints as "03"; the year is printed without padding.
		String day = time.monthDay < 10 ? "0" + time.monthDay : time.monthDay
				+ "";

		return year + month + day;
	}

	/**
	 * APP信息
	 */
	public static int GetVersionCode() {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		Activity activity = GetActivity();
		PackageManager pmPackageManager = activity.getPackageManager();

		try {
			PackageInfo packageInfo = pmPackageManager.getPackageInfo(
					activity.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
	
	/**
	 * 检查Assets文件是否存在
	 */
	public static boolean CheckOpenAssetFile(String fileName)
	{
		InputStream stream = null;
		try
		{
			// The stream is opened only to test that the asset exists, then closed at once.
			stream = UnityPlayer.currentActivity.getAssets().open(fileName);
			stream.close();
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	
	
	/**
	 * 读取AppConfig信息
	 */
	private static HashMap<String, String> _config = null;
	/**
	 * The file is parsed once, and later calls only look in _config. If reading throws partway,
	 * the default is returned and the next call reads the file again.
	 */
	public static String GetAppConfig(Context _this, String key, String defaultValue) {
		try {
			if (_config == null) {
				_config = new HashMap<String, String>();
				
				String realFilePath = GetLocalFileRealPath(_this, "/AppConfig.json");
				
				String content = "";
				if (realFilePath != null) {
					ToolActivity.Logger("Appconfig 读取外部文件");

					File file = new File(realFilePath);
					FileInputStream fis = new FileInputStream(file);
					// The whole file goes into a buffer sized from its length, filled by a single
					// read call.
					byte[] btBuffer = new byte[(int) file.length()];

					fis.read(btBuffer);
					fis.close();

					content = new String(btBuffer);
				} else {
					ToolActivity.Logger("Appconfig 读取内部文件");

					InputStream is = _this.getAssets().open("AppConfig.json");
					// The asset's length is found by reading it through once on a separate stream,
					// and this stream is then read into a buffer of that size.
					int len = GetAssetFileLength(_this, "AppConfig.json");
					byte[] bt = new byte[len];

					is.read(bt, 0, len);
					is.close();

					content = new String(bt);
				}

				// Lines starting with # are skipped. Other lines split at the first colon only, so
				// "path:a:b" gives key "path" and value "a:b". Lines without a colon are dropped,
				// a later duplicate key replaces the earlier one, and spaces around the colon stay
				// in key and value.
				String[] lines = content.split(System.getProperty("line.separator"));
				for (int i = 0; i < lines.length; i ++) {
					String line = lines[i].trim();

					if (line.startsWith("#")) {
						continue;
					} else {
						String[] values = line.split(":", 2);
						if(values.length >= 2) {
						    _config.put(values[0], values[1]);
						}
					}
				}
			}
			
			// On a hit the stored string replaces defaultValue; otherwise the caller's default
			// comes back unchanged.
			if (_config.containsKey(key)) {
				defaultValue = _config.get(key) + "";
			}
			
		} catch(Exception e) {
			_config = null;
			ToolActivity.Logger(e.toString());
		}

		return defaultValue;
	}
	/**
	 * 日志控制
	 */
	public static void Logger(String msg) {
		Log.i("com.pridevio.game", msg);
	}

	/**
	 * 取得内部存储路径
	 */
	private static String GetInternalPath(Context _this)
	{
		// replaceAll treats its first argument as a regex and removes every "/files" in the path,
		// so a path ending in "/files" becomes its parent directory.
		return _this.getFilesDir().toString().replaceAll("/files", "");
	}
	
	/**
	 * 取得外部存储路径
	 */
	private static String GetExternalPath(Context _this)
	{
		return _this.getExternalFilesDir("").toString().replaceAll("/files", "");
	}
	
	/**
	 * 获得读取文件真实路径
	 */
	public static String GetLocalFileRealPath(Context _this, String filename)
	{
		// The external location is checked first and wins when both exist; null means neither
		// holds the file. filename is appended directly, so it must start with "/".
		String dataPath = GetExternalPath(_this) + filename;
		
		File file = new File(dataPath);
		if(file.exists())
		{
			return dataPath;
		}
		
		dataPath = GetInternalPath(_this) + filename;
		file = new File(dataPath);
		if(file.exists())
		{
			return dataPath;
		}
		
		return null;
	}

	public static int GetAssetFileLength(Context _this, String filename)
	{
		try
		{
			InputStream is = _this.getAssets().open(filename);
            int len = 0;  
			// Counts bytes one read at a time until end of stream. A return of -1 means the asset
			// could not be opened or read.
			while(is.read() >= 0) {
				len ++;
			}
			is.close();
			return len;
		}
		catch (IOException e)
		{
		}
		
		return -1;
	}
	
	/**
	 * Same byte count, but taken from the Unity player's current activity instead of a given
	 * context.
	 */
	public static int GetAssetFileLength(String filename)
	{
		try {
			InputStream is = UnityPlayer.currentActivity.getAssets().open(filename);
            int len = 0;  
			while(is.read() >= 0) {
				len ++;
			}
			is.close();
			return len;
		}
		catch (IOException e) {

		}
		return -1;
	}
	
	public static Activity GetActivity()
	{
		return UnityPlayer.currentActivity;	
	}

	public static String GetIMEI() {
		Activity activity = GetActivity();
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiString = tm.getDeviceId();
		return imeiString;
	}
}
