/*
 * Builds the request bodies for the init, login, pay and role-upload calls and hands each one to
 * SqHttpTool.postSq with the caller's listener. Each method adds its own fixed set of device,
 * package and user fields to the map, and init and login add the same set. Device values come from
 * SqSharedPreUtil, which returns stored values once its preferences are initialized and live
 * values otherwise. Calling SqSharedPreUtil.init and savePhoneInfo first therefore changes what is
 * sent.
 */
package com.dratalix.sdk.tools;

import android.app.Activity;

import com.dratalix.sdk.SqSubSdk;
import com.dratalix.sdk.impl.LoginImpl;
import com.dratalix.sdk.inter.SqHttpCallBackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于渠道SDK和游戏服对接的统一接口 1.初始化 2.登陆 3.支付 4.上传角色信息
 */
public class SqRequest {
	public static void init(Activity mActivity, Map<String, Object> data, SqHttpCallBackListener listener) {
		// A non-null map is written into directly, so the caller's map is changed and any caller
		// entry under one of these keys is overwritten.
		Map<String, Object> dataMap = data == null ? new HashMap<String, Object>(100) : data;
		dataMap.put("brand", SqSharedPreUtil.getPhoneBrand());
		dataMap.put("imei", SqSharedPreUtil.getPhoneImei(mActivity));
		dataMap.put("mac", SqSharedPreUtil.getPhoneMac(mActivity));
		dataMap.put("model", SqSharedPreUtil.getPhoneModel());
		dataMap.put("netType", SqSharedPreUtil.getPhoneNetType(mActivity));
		dataMap.put("randomId", SqSharedPreUtil.getPhoneRandomId(mActivity));
		// The SDK version is a fixed literal here and in login and uploadInfo; it is not read from
		// config.
		dataMap.put("sdkVersion", "1.0");
		dataMap.put("gameVersion", SqTool.getVersionName(mActivity));
		dataMap.put("packageId", SqConfig.instance(mActivity).getAppID());
		dataMap.put("thirdSdkVersion", SqConfig.instance(mActivity).getSubSdkVerion());

		SqHttpTool.getInstance().postSq(mActivity, "https://sdk-api.example/api/init?sign=", dataMap, listener);
	}

	public static void login(Activity mActivity, Map<String, Object> data, SqHttpCallBackListener listener) {
		Map<String, Object> dataMap = data == null ? new HashMap<String, Object>(100) : data;
		dataMap.put("brand", SqSharedPreUtil.getPhoneBrand());
		dataMap.put("imei", SqSharedPreUtil.getPhoneImei(mActivity));
		dataMap.put("mac", SqSharedPreUtil.getPhoneMac(mActivity));
		dataMap.put("model", SqSharedPreUtil.getPhoneModel());
		dataMap.put("netType", SqSharedPreUtil.getPhoneNetType(mActivity));
		dataMap.put("randomId", SqSharedPreUtil.getPhoneRandomId(mActivity));
		dataMap.put("sdkVersion", "1.0");
		dataMap.put("gameVersion", SqTool.getVersionName(mActivity));
		dataMap.put("packageId", SqConfig.instance(mActivity).getAppID());
		dataMap.put("thirdSdkVersion", SqConfig.instance(mActivity).getSubSdkVerion());

		SqHttpTool.getInstance().postSq(mActivity, "https://sdk-api.example/api/login?sign=", dataMap, listener);
	}

	public static void pay(Activity mActivity, Map<String, Object> data, SqHttpCallBackListener listener) {
		Map<String, Object> dataMap = data == null ? new HashMap<String, Object>(100) : data;
		dataMap.put("packageId", SqConfig.instance(mActivity).getAppID());
		// userData mode 1 sends only role name, level, zone id and zone name, and it is null if
		// SqSharedPreUtil has no preferences yet.
		dataMap.put("userId", LoginImpl.getSqUid());
		dataMap.put("userData", SqSharedPreUtil.getUserData(1));

		SqHttpTool.getInstance().postSq(mActivity, "https://sdk-api.example/api/pay?sign=", dataMap, listener);
	}

	/**
	 * 上传角色数据
	 */
	public static void uploadInfo(Activity mActivity, Map<String, Object> data, SqHttpCallBackListener listener) {
		Map<String, Object> dataMap = data == null ? new HashMap<String, Object>(100) : data;
		dataMap.put("packageId", SqConfig.instance(mActivity).getAppID());
		dataMap.put("randomId", SqSharedPreUtil.getPhoneRandomId(mActivity));
		dataMap.put("sdkVersion", "1.0");
		dataMap.put("thirdSdkVersion", SqConfig.instance(mActivity).getSubSdkVerion());

		// userData mode 0 adds the numeric role type code, role id, vip, party name and balance to
		// the four fields that pay sends.
		dataMap.put("userId", LoginImpl.getSqUid());
		dataMap.put("sdkUserId", SqSubSdk.getSubSdkId());
		dataMap.put("userData", SqSharedPreUtil.getUserData(0));
		SqHttpTool.getInstance().postSq(mActivity, "https://sdk-api.example/api/player/upgrade?sign=", dataMap, listener);
	}
}
