/*
 * Loads the properties file once per process; the first Context passed wins and later ones are
 * ignored.
 */
package com.dratalix.sdk.tools;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK配置，读取assets/sq_config.properties
 */
public class SqConfig {
	private static SqConfig instance;
	private final Properties properties = new Properties();

	private SqConfig(Context context) {
		try {
			InputStream in = context.getAssets().open("sq_config.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			// A missing or unreadable file leaves the properties empty, so every getter then
			// returns an empty string.
			SqLog.d("读取sq_config.properties失败：" + e);
		}
	}

	public static SqConfig instance(Context context) {
		if (instance == null) {
			instance = new SqConfig(context);
		}
		return instance;
	}

	public String getAppID() {
		return properties.getProperty("appId", "");
	}

	public String getSubSdkVerion() {
		return properties.getProperty("subSdkVersion", "");
	}
}
