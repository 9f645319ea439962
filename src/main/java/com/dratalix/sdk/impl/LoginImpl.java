/*
 * Wraps SqRequest.login: on an answer it tries to read data.userId when code is 0 and keeps it in
 * a static field, then always passes the raw answer on unchanged.
 */
package com.dratalix.sdk.impl;

import android.app.Activity;

import com.dratalix.sdk.inter.SqHttpCallBackListener;
import com.dratalix.sdk.tools.SqLog;
import com.dratalix.sdk.tools.SqRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 登录：通过SqRequest.login登录，并保存服务器返回的Sq用户id
 */
public class LoginImpl {
	private static String sqUid = "";

	public static void login(Activity activity, Map<String, Object> data, final SqHttpCallBackListener listener) {
		SqRequest.login(activity, data, new SqHttpCallBackListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.optInt("code", -1) == 0) {
						// A nonzero or missing code leaves the previous id in place; a missing
						// data or userId throws and is only logged.
						sqUid = object.getJSONObject("data").getString("userId");
					}
				} catch (Exception e) {
					SqLog.d("登录返回数据解析失败：" + result);
				}
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(String msg) {
				listener.onFailure(msg);
			}
		});
	}

	/**
	 * 最近一次登录成功返回的Sq用户id
	 */
	public static String getSqUid() {
		return sqUid;
	}
}
