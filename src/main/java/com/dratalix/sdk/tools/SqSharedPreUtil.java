/*
 * Keeps device and role data in one private SharedPreferences file held in a static field, and
 * parses role JSON. init or getInstance must run with a non-null context before anything is
 * stored. Until then both save methods do nothing, getUserData and getUserInfo return null, device
 * getters return live values and role getters return "0". savePhoneInfo snapshots device values
 * and saveUserInfo stores a role JSON through getJsonValue. The getters and getUserData read those
 * snapshots back, and getUserInfo turns the stored role back into a GameInfo.
 */
package com.dratalix.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dratalix.sdk.bean.GameInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用SharedPreferences保存本地数据
 */
public class SqSharedPreUtil {

	/**
	 * Shared by every static method and set by both init and getInstance; once set it is never
	 * cleared or replaced.
	 */
	private static SharedPreferences sharedPreferences;// 单例模式 一次创建一直使用

	private static String SQ_Phone_Brand = "brand";
	private static String SQ_Phone_Model = "model";
	private static String SQ_Phone_Version = "version";
	private static String SQ_Phone_SdkInit = "sdkInit";
	private static String SQ_Phone_Imei = "imei";
	private static String SQ_Phone_RandomId = "randomId";
	private static String SQ_Phone_NetType = "netType";
	private static String SQ_Phone_Mac = "mac";
	public static String ROLE_ID = "roleId";
	public static String ROLE_NAME = "roleName";
	public static String ROLE_LEVEL = "roleLevel";
	public static String ROLE_ZONE_ID = "zoneId";
	public static String ROLE_ZONE_NAME = "zoneName";
	public static String ROLE_VIP = "vip";
	public static String ROLE_PARTY_NAME = "partyName";
	public static String ROLE_BALANCE = "balance";
	/**
	 * Key for the event type, used both in role JSON and as the stored preference key. Its value
	 * is compared against the three ROLE_TYPE_* constants below.
	 */
	public static String ROLE_TYPE = "_id";
	public static String ROLE_TIME_CREATE = "createTime";
	public static String ROLE_TIME_LEVELUP = "levelTime";
	public static String ROLE_TYPE_CREATE = "createRole";
	public static String ROLE_TYPE_ENTER_SEVER = "enterServer";
	public static String ROLE_TYPE_LEVEL_UP = "levelUp";

	/**
	 * 对外提供的公用实例方法
	 * 
	 * @param context
	 *            为null且尚未创建时返回null
	 */
	public static SharedPreferences getInstance(Context context) {
		// The first call with a context opens and caches the file, and a later call with null
		// still returns the cached instance. A first call with null returns null and caches
		// nothing.
		return sharedPreferences != null ? sharedPreferences : (context == null ? null : (sharedPreferences = context
				.getSharedPreferences("sq_sdk_info", Context.MODE_PRIVATE)));
	}

	/**
	 * 解析Json对象的工具方法，时间字段只保留前10位
	 */
	public static String getJsonValue(JSONObject jsonObject, String sign) {
		String result = "";
		try {
			// getString throws for a missing key and the empty catch leaves result as "". A
			// missing field therefore becomes an empty string instead of an error, and the check
			// below logs it.
			result = jsonObject.getString(sign);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(result)) {
			SqLog.d("上传角色信息失败： " + sign + " 没有传递或者值为空");
		}
		// Only the two time keys are cut: "1700000000123" becomes "1700000000", while a value of
		// 10 characters or fewer passes unchanged.
		return (sign.equals(ROLE_TIME_CREATE) || sign.equals(ROLE_TIME_LEVELUP)) && result.length() > 10 ? result
				.substring(0, 10) : result;
	}

	/**
	 * 返回手机品牌
	 */
	public static String getPhoneBrand() {
		return sharedPreferences == null ? Build.MANUFACTURER : sharedPreferences.getString(SQ_Phone_Brand,
				Build.MANUFACTURER);
	}

	/**
	 * 返回手机序列
	 */
	public static String getPhoneImei(Context context) {
		// The live value in the default argument is computed on every call, even when a stored
		// value exists and is returned.
		return sharedPreferences == null ? SqTool.getImei(context) : sharedPreferences.getString(SQ_Phone_Imei,
				SqTool.getImei(context));
	}

	/**
	 * 返回手机MAC地址
	 */
	public static String getPhoneMac(Context context) {
		return sharedPreferences == null ? SqTool.getMac(context) : sharedPreferences.getString(SQ_Phone_Mac,
				SqTool.getMac(context));
	}

	/**
	 * 返回手机型号
	 */
	public static String getPhoneModel() {
		return sharedPreferences == null ? Build.MODEL : sharedPreferences.getString(SQ_Phone_Model, Build.MODEL);
	}

	/**
	 * 返回手机网络类型
	 */
	public static String getPhoneNetType(Activity activity) {
		return sharedPreferences == null ? SqTool.getNetType(activity) : sharedPreferences.getString(SQ_Phone_NetType,
				SqTool.getNetType(activity));
	}

	/**
	 * 返回手机随机序列
	 */
	public static String getPhoneRandomId(Context context) {
		return sharedPreferences == null ? SqTool.getRandomId(context) : sharedPreferences.getString(
				SQ_Phone_RandomId, SqTool.getRandomId(context));
	}

	/**
	 * 返回手机操作系统初始化版本
	 */
	public static int getPhoneSdkInit() {
		// Read with getInt because savePhoneInfo stores this one value as an int.
		return sharedPreferences == null ? Build.VERSION.SDK_INT : sharedPreferences.getInt(SQ_Phone_SdkInit,
				Build.VERSION.SDK_INT);
	}

	/**
	 * 返回手机操作系统版本
	 */
	public static String getPhoneVersion() {
		return sharedPreferences == null ? Build.VERSION.RELEASE : sharedPreferences.getString(SQ_Phone_Version,
				Build.VERSION.RELEASE);
	}

	/**
	 * 获取角色ID
	 */
	public static String getRoleId() {
		// The "0" default covers only an absent key. A role saved with this field missing was
		// stored as "" and comes back as "".
		return sharedPreferences == null ? "0" : sharedPreferences.getString(ROLE_ID, "0");
	}

	/**
	 * 获取角色等级
	 */
	public static String getRoleLevel() {
		return sharedPreferences == null ? "0" : sharedPreferences.getString(ROLE_LEVEL, "0");
	}

	/**
	 * 获取角色名字
	 */
	public static String getRoleName() {
		return sharedPreferences == null ? "0" : sharedPreferences.getString(ROLE_NAME, "0");
	}

	/**
	 * 获取角色区服ID
	 */
	public static String getRoleZoneId() {
		return sharedPreferences == null ? "0" : sharedPreferences.getString(ROLE_ZONE_ID, "0");
	}

	/**
	 * 获取角色区服名字
	 */
	public static String getRoleZoneName() {
		return sharedPreferences == null ? "0" : sharedPreferences.getString(ROLE_ZONE_NAME, "0");
	}

	/**
	 * 获取存储的字符串值
	 * 
	 * @param key
	 *            存储对应的key
	 */
	public static String getStringValue(String key, String defaultValue) {
		// An empty default is replaced by "0", so an absent key never yields "".
		if (TextUtils.isEmpty(defaultValue)) {
			defaultValue = "0";
		}
		// An empty key or uninitialized preferences skip the lookup and return the default.
		return TextUtils.isEmpty(key) || sharedPreferences == null ? defaultValue : sharedPreferences.getString(key,
				defaultValue);
	}

	/**
	 * 返回用户数据
	 */
	public static String getUserData(int mode) {
		if (sharedPreferences == null) {
			return null;
		}
		// Role name, level, zone id and zone name go into every mode; the remaining fields go only
		// into mode 0.
		Map<String, Object> dataMap = new HashMap<String, Object>(100);
		dataMap.put(ROLE_NAME, sharedPreferences.getString(ROLE_NAME, "0"));
		dataMap.put(ROLE_LEVEL, sharedPreferences.getString(ROLE_LEVEL, "0"));
		dataMap.put(ROLE_ZONE_ID, sharedPreferences.getString(ROLE_ZONE_ID, "0"));
		dataMap.put(ROLE_ZONE_NAME, sharedPreferences.getString(ROLE_ZONE_NAME, "0"));
		if (mode == 0) {
			// 将角色类型转换为数值
			String roleType = sharedPreferences.getString(ROLE_TYPE, "0");
			// A stored "createRole" gives 1 and "levelUp" gives 2. "enterServer", the default "0"
			// or any other text gives 0.
			int roleCode = 0;
			if (roleType.equals(SqSharedPreUtil.ROLE_TYPE_CREATE)) {
				roleCode = 1;
			} else if (roleType.equals(SqSharedPreUtil.ROLE_TYPE_LEVEL_UP)) {
				roleCode = 2;
			}
			dataMap.put(ROLE_TYPE, roleCode);
			dataMap.put(ROLE_ID, sharedPreferences.getString(ROLE_ID, "0"));
			dataMap.put(ROLE_VIP, sharedPreferences.getString(ROLE_VIP, "0"));
			dataMap.put(ROLE_PARTY_NAME, sharedPreferences.getString(ROLE_PARTY_NAME, "0"));
			dataMap.put(ROLE_BALANCE, sharedPreferences.getString(ROLE_BALANCE, "0"));
		}
		// The map becomes a JSON object, so roleCode is sent as a number and the other values as
		// strings.
		return new JSONObject(dataMap).toString();
	}

	/**
	 * 返回角色相关信息实体对象
	 */
	public static GameInfo getUserInfo() {
		if (sharedPreferences == null) {
			return null;
		}
		Map<String, Object> dataMap = new HashMap<String, Object>(100);
		// Stored values are repacked into JSON and parsed again by GameInfo. Absent time fields
		// therefore arrive as "0", not the "" that GameInfo gives for empty input.
		dataMap.put(ROLE_TYPE, sharedPreferences.getString(ROLE_TYPE, "0"));
		dataMap.put(ROLE_ID, sharedPreferences.getString(ROLE_ID, "0"));
		dataMap.put(ROLE_NAME, sharedPreferences.getString(ROLE_NAME, "0"));
		dataMap.put(ROLE_LEVEL, sharedPreferences.getString(ROLE_LEVEL, "0"));
		dataMap.put(ROLE_ZONE_ID, sharedPreferences.getString(ROLE_ZONE_ID, "0"));
		dataMap.put(ROLE_ZONE_NAME, sharedPreferences.getString(ROLE_ZONE_NAME, "0"));
		dataMap.put(ROLE_VIP, sharedPreferences.getString(ROLE_VIP, "0"));
		dataMap.put(ROLE_PARTY_NAME, sharedPreferences.getString(ROLE_PARTY_NAME, "0"));
		dataMap.put(ROLE_BALANCE, sharedPreferences.getString(ROLE_BALANCE, "0"));
		dataMap.put(ROLE_TIME_CREATE, sharedPreferences.getString(ROLE_TIME_CREATE, "0"));
		dataMap.put(ROLE_TIME_LEVELUP, sharedPreferences.getString(ROLE_TIME_LEVELUP, "0"));
		return new GameInfo(new JSONObject(dataMap).toString());
	}

	/**
	 * 初始化SharedPreferences 已创建时不做处理
	 */
	public static void init(Context context) {
		// Does nothing if the preferences already exist, so a later context never replaces the
		// first one.
		if (sharedPreferences == null && context != null) {
			sharedPreferences = context.getSharedPreferences("sq_sdk_info", Context.MODE_PRIVATE);
		}
	}

	/**
	 * 保存手机相关信息
	 */
	public static void savePhoneInfo(Activity mActivity) {
		// Without init this saves nothing, and the device getters keep returning live values.
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(SQ_Phone_Brand, Build.MANUFACTURER);
			editor.putString(SQ_Phone_Model, Build.MODEL);
			editor.putString(SQ_Phone_Version, Build.VERSION.RELEASE);
			editor.putInt(SQ_Phone_SdkInit, Build.VERSION.SDK_INT);
			editor.putString(SQ_Phone_Imei, SqTool.getImei(mActivity));
			editor.putString(SQ_Phone_Mac, SqTool.getMac(mActivity));
			// Unlike getPhoneRandomId, this passes the preferences to SqTool.getRandomId.
			editor.putString(SQ_Phone_RandomId, SqTool.getRandomId(mActivity, sharedPreferences));
			editor.putString(SQ_Phone_NetType, SqTool.getNetType(mActivity));
			// commit writes synchronously, so the caller waits until the values are saved.
			editor.commit();
		}
	}

	/**
	 * 保存用户信息
	 * 
	 * @param data
	 *            角色信息JSON字符串
	 */
	public static void saveUserInfo(String data) {
		if (sharedPreferences == null) {
			return;
		}
		try {
			// A malformed string is caught below and nothing is saved. A missing field is stored
			// as "" because getJsonValue does not throw.
			JSONObject jsonObject = new JSONObject(data);
			// All eleven fields are written in one editor and committed together. This replaces
			// every earlier role field, writing "" for any field absent from the new JSON.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(ROLE_TYPE, getJsonValue(jsonObject, ROLE_TYPE));
			editor.putString(ROLE_ID, getJsonValue(jsonObject, ROLE_ID));
			editor.putString(ROLE_NAME, getJsonValue(jsonObject, ROLE_NAME));
			editor.putString(ROLE_LEVEL, getJsonValue(jsonObject, ROLE_LEVEL));
			editor.putString(ROLE_ZONE_ID, getJsonValue(jsonObject, ROLE_ZONE_ID));
			editor.putString(ROLE_ZONE_NAME, getJsonValue(jsonObject, ROLE_ZONE_NAME));
			editor.putString(ROLE_VIP, getJsonValue(jsonObject, ROLE_VIP));
			editor.putString(ROLE_PARTY_NAME, getJsonValue(jsonObject, ROLE_PARTY_NAME));
			editor.putString(ROLE_BALANCE, getJsonValue(jsonObject, ROLE_BALANCE));
			editor.putString(ROLE_TIME_CREATE, getJsonValue(jsonObject, ROLE_TIME_CREATE));
			editor.putString(ROLE_TIME_LEVELUP, getJsonValue(jsonObject, ROLE_TIME_LEVELUP));
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
