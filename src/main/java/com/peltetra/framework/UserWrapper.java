/*
 * Prepares and runs the login check against the framework server. getAccessTokenInfo packs
 * thirteen login fields into one JSON string under rsdk_param next to the auth server address.
 * getAccessToken posts that table through Wrapper.post, which sends rsdk_param form-encoded to
 * server_url, and handlerLoginDataFromServer turns the answer into a LoginCallbackDataInfo.
 * onActionResult forwards a plugin's code and message to the game's listener.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.java.RSDKListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login requests to the framework server, and the user plugins' results to the game.
 */
public class UserWrapper {
    private static final String LOG_TAG = "UserWrapper";
    /**
     * The order must match the values array in formatLoginRequestData, which pairs the two by
     * index; both hold 13 entries.
     */
    private static final String[] LOGIN_KEYS = {"r_sdkserver_name", "r_token", "r_refresh_token", "r_pid",
            "r_nickname", "r_userType", "r_customData", "r_login_time", "r_sign", "r_platform_sdk_data",
            "r_ext1", "r_ext2", "r_ext3"};
    /**
     * Null until setListener; results are then logged and dropped.
     */
    private static RSDKListener sListener;

    /** The game's user listener. */
    public static void setListener(RSDKListener listener) {
        sListener = listener;
    }

    public static JSONObject formatLoginRequestData(String sdkServerName, String token, String refreshToken,
                                                    String pid, String nickname, String userType,
                                                    String customData, String loginTime, String sign,
                                                    String platformSdkData, String ext1, String ext2, String ext3) {
        String[] values = {sdkServerName, token, refreshToken, pid, nickname, userType, customData, loginTime,
                sign, platformSdkData, ext1, ext2, ext3};
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < LOGIN_KEYS.length; i++) {
                // JSONObject.put drops the key when the value is null, so a null pid leaves r_pid
                // out of the JSON rather than sending null.
                data.put(LOGIN_KEYS[i], values[i]);
            }
        } catch (JSONException e) {
            // Fields put before an exception stay in the returned object.
            Log.e(LOG_TAG, "formatLoginRequestData", e);
        }
        return data;
    }

    /** The login request: the auth server's address and the login data. */
    public static Hashtable<String, String> getAccessTokenInfo(String sdkServerName, String token,
                                                               String refreshToken, String pid, String nickname,
                                                               String userType, String customData,
                                                               String loginTime, String sign,
                                                               String platformSdkData, String ext1, String ext2,
                                                               String ext3) {
        Hashtable<String, String> params = new Hashtable<>();
        // Hashtable rejects null, so the config must hold developerInfo.oauthLoginServer or this
        // put throws NullPointerException.
        params.put("server_url", Wrapper.getDeveloperInfo().get("oauthLoginServer"));
        params.put("rsdk_param", formatLoginRequestData(sdkServerName, token, refreshToken, pid, nickname, userType,
                customData, loginTime, sign, platformSdkData, ext1, ext2, ext3).toString());
        return params;
    }

    /** Posts every entry but server_url to server_url. */
    public static void getAccessToken(Context context, Hashtable<String, String> params, SdkHttpListener listener) {
        // Wrapper.post works on a copy, so params still holds server_url afterwards.
        Wrapper.post(params, "server_url", listener);
    }

    /** The user info when the server's status is ok, else null. */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            // A missing status reads as "" and, like any value other than ok, gives null.
            if (!"ok".equals(answer.optString("status"))) {
                return null;
            }
            // A missing or non-object data throws JSONException, which is caught below and gives
            // null.
            JSONObject data = answer.getJSONObject("data");
            LoginCallbackDataInfo info = new LoginCallbackDataInfo();
            // optString fills absent fields with "", so a returned info never has null fields.
            info.pid = data.optString("pid");
            info.pid_prefix = data.optString("pid_prefix");
            info.user_type = data.optString("user_type");
            return info;
        } catch (JSONException e) {
            Log.e(LOG_TAG, "login answer is not JSON: " + response, e);
            return null;
        }
    }

    /** As above: the caller reports a failure itself. */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String response, ILoginCallback callback) {
        return handlerLoginDataFromServer(response);
    }

    /** Hands a user plugin's result to the game. */
    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        // The result is logged even when no listener is set.
        Log.d(LOG_TAG, "user result code=" + code + " msg=" + msg);
        if (sListener != null) {
            sListener.onCallBack(code, msg);
        }
    }
}
