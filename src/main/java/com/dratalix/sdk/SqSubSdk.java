/*
 * Holds one process-wide channel sub-SDK id; setting null stores an empty string instead.
 */
package com.dratalix.sdk;

/**
 * 渠道(子)SDK的用户信息，由SDK调用方在渠道登录后传入
 */
public class SqSubSdk {
	private static String subSdkId = "";

	public static void setSubSdkId(String id) {
		subSdkId = id == null ? "" : id;
	}

	public static String getSubSdkId() {
		return subSdkId;
	}
}
