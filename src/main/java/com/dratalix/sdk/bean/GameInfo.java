/*
 * Holds one role record parsed from a JSON string, reading each field through
 * SqSharedPreUtil.getJsonValue with the key constants defined there. Getters never return null: an
 * empty or missing field comes back as "0", except the two time fields, which come back as "". The
 * isCreate, isEnterSever and isLevelUp checks compare the stored type against the event constants
 * in SqSharedPreUtil.
 */
package com.dratalix.sdk.bean;

import android.text.TextUtils;

import com.dratalix.sdk.tools.SqSharedPreUtil;

import org.json.JSONObject;

/**
 * 角色信息实体类
 */
public class GameInfo {
	private String type;// 上传角色类型
	private String roleId;// 角色id
	private String roleName;// 角色名字
	private String roleLevel;// 角色等级
	private String zoneId;// 游戏角色所在区服id
	private String zoneName;// 游戏角色所在区服名字
	private String vip;// 角色vip等级
	private String partyName;// 工会名字
	private String balance;// 货币余额
	private String createTime;// 角色创建时间
	private String levelTime;// 角色升级时间

	/**
	 * 在构造时解析传入的JSON字符串
	 */
	public GameInfo(String data) {
		// Empty or null input leaves every field null, so each getter falls back to its default.
		if (!TextUtils.isEmpty(data)) {
			try {
				// A malformed string throws here and the catch below only prints it, which leaves
				// all fields null. A missing key does not throw, because getJsonValue returns ""
				// for it.
				JSONObject object = new JSONObject(data);
				type = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_TYPE);
				roleId = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_ID);
				roleName = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_NAME);
				roleLevel = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_LEVEL);
				zoneId = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_ZONE_ID);
				zoneName = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_ZONE_NAME);
				vip = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_VIP);
				partyName = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_PARTY_NAME);
				balance = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_BALANCE);
				// getJsonValue cuts this field and levelTime to their first 10 characters.
				createTime = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_TIME_CREATE);
				levelTime = SqSharedPreUtil.getJsonValue(object,
						SqSharedPreUtil.ROLE_TIME_LEVELUP);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getBalance() {
		return TextUtils.isEmpty(balance) ? "0" : balance;
	}

	public String getCreateTime() {
		// Time fields default to "" rather than the "0" used by the other getters.
		return TextUtils.isEmpty(createTime) ? "" : createTime;
	}

	public String getLevelTime() {
		return TextUtils.isEmpty(levelTime) ? "" : levelTime;
	}

	public String getPartyName() {
		return TextUtils.isEmpty(partyName) ? "0" : partyName;
	}

	public String getRoleId() {
		return TextUtils.isEmpty(roleId) ? "0" : roleId;
	}

	public String getRoleLevel() {
		return TextUtils.isEmpty(roleLevel) ? "0" : roleLevel;
	}

	public String getRoleName() {
		return TextUtils.isEmpty(roleName) ? "0" : roleName;
	}

	public String getType() {
		return TextUtils.isEmpty(type) ? "0" : type;
	}

	public String getVip() {
		return TextUtils.isEmpty(vip) ? "0" : vip;
	}

	public String getZoneId() {
		return TextUtils.isEmpty(zoneId) ? "0" : zoneId;
	}

	public String getZoneName() {
		return TextUtils.isEmpty(zoneName) ? "0" : zoneName;
	}

	public boolean isCreate() {
		// Type is null when parsing failed, so the emptiness check comes first. A type that
		// matches none of the three constants makes all three checks false.
		return !TextUtils.isEmpty(type)
				&& type.equals(SqSharedPreUtil.ROLE_TYPE_CREATE);
	}

	public boolean isEnterSever() {
		return !TextUtils.isEmpty(type)
				&& type.equals(SqSharedPreUtil.ROLE_TYPE_ENTER_SEVER);
	}

	public boolean isLevelUp() {
		return !TextUtils.isEmpty(type)
				&& type.equals(SqSharedPreUtil.ROLE_TYPE_LEVEL_UP);
	}

}
