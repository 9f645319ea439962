/*
 * Adapts TencentWrapper to the plugin framework's InterfaceUser. The constructor starts SDK setup
 * on the main thread. login, logout and accountSwitch run TencentWrapper steps there and report
 * results through UserWrapper.onActionResult with this instance. Static fields hold the latest
 * instance, activity and game login callback, so each new UserTencent replaces the previous ones.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class UserTencent implements InterfaceUser {

    private static final String LOG_TAG = "UserTencent";
    /**
     * Latest constructed instance. Every result reported from static code is attributed to it.
     */
    public static UserTencent mUserInterface = null;
    private static Activity mActivity = null;
    /**
     * Set by login() and reused by the handler, so a MSG_LOGIN sent before any login() passes null
     * to userLogin.
     */
    public static ILoginCallback loginCallback;
    private static boolean mDebug = false;
    private static final int MSG_LOGIN = 2;

    /**
     * The context must be an Activity; otherwise the cast throws ClassCastException.
     */
    public UserTencent(Context context) {
        mActivity = (Activity) context;
        mUserInterface = this;
        //init SDK
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private static void LogD(String msg) {
        if (mDebug)
            Log.d(LOG_TAG, msg);
    }

    /**
     * Passes the developer info table as initSDK's params, so it must hold the keys that initSDK
     * reads.
     */
    private void configDeveloperInfo(final Hashtable<String, String> developerInfo) {
        LogD("initDeveloperInfo invoked " + developerInfo.toString());
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILoginCallback initCallBack = new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, final String msg) {
                        // Both outcomes go through actionResult with code 0 and the SDK's message.
                        UserTencent.actionResult(0, msg);
                    }

                    @Override
                    public void onFailed(int errorCode, final String msg){
                        UserTencent.actionResult(0, msg);
                    }
                };
                //SDK init
                TencentWrapper.initSDK(mActivity, developerInfo, initCallBack);
            }
        });
    }

    public void destroy() {
        YSDKApi.onDestroy(mActivity);
    }

    public String getPluginId() {
        return TencentWrapper.getPluginId();
    }

    public String getPluginVersion() {
        return TencentWrapper.getPluginVersion();
    }

    public String getSDKVersion() {
        return TencentWrapper.getSDKVersion();
    }

    public String getUserID() {
        return TencentWrapper.getUserID();
    }

    public boolean isLogined() {
        return TencentWrapper.isLogined();
    }

    public String getUserIDWithPrefix() {
        return TencentWrapper.getUserIDWithPrefix();
    }

    public String getUserIDPrefix() {
        return TencentWrapper.getUserIDPrefix();
    }

    public String getLoginUserType() {
        return TencentWrapper.getLoginUserType();
    }

    /**
     * getMethods includes inherited public methods such as toString, and the match is by name
     * only, ignoring parameters.
     */
    public boolean isSupportFunction(String methodName) {
        Method[] methods = UserTencent.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }

    public void login() {
        loginCallback = new ILoginCallback() {
            @Override
            public void onFailed(int errorCode, String msg) {
                UserWrapper.onActionResult(mUserInterface, errorCode, msg);
            }

            @Override
            public void onSuccessed(int code, String msg) {
                UserWrapper.onActionResult(mUserInterface, code, msg);
            }
        };
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reports code 1 if SDK setup has not finished. Otherwise it starts the login
                // flow, whose results return through loginCallback.
                if (!TencentWrapper.isInited()) {
                    UserWrapper.onActionResult(mUserInterface, 1, "inited fail!");
                } else {
                    TencentWrapper.userLogin(mActivity, loginCallback);

                }

            }
        });
    }

    public void logout() {
        Log.w(LOG_TAG, "logout");
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                TencentWrapper.logout(mActivity);
                // Clearing both flags lets the next loginToGame send a fresh token request.
                TencentWrapper.setIsLogined(false);
                TencentWrapper.loginToGameFlag = false;
                UserWrapper.onActionResult(mUserInterface, 7, "logout success");
            }
        });
    }
    public void accountSwitch() {
        Log.w(LOG_TAG, "accountSwitch");
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                TencentWrapper.logout(mActivity);
                TencentWrapper.setIsLogined(false);
                TencentWrapper.loginToGameFlag = false;
                // Same steps as logout; only the reported code (15) and the message differ.
                UserWrapper.onActionResult(mUserInterface, 15, "accountSwitch success");
            }
        });
    }

    public void setDebugMode(boolean debug){
        mDebug = debug;
    }

    public void setGameUserInfo(GameUserInfo gameUserInfo) {
        System.out.println("-------------------setGameUserInfo---------------------");
    }

    public static void actionResult(final int code, final String msg) {
        Log.d(LOG_TAG, "actionResult code=" + code + " msg=" + msg);
        // Posts the report to the main thread, so it reaches UserWrapper after the caller returns.
        PluginWrapper.postOnMainThread(new Runnable() {
            public void run() {
                UserWrapper.onActionResult(mUserInterface, code, msg);
            }
        });
    }

    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Only MSG_LOGIN is handled. It restarts userLogin with the callback saved by the
            // latest login().
            if(msg.what==MSG_LOGIN){
                TencentWrapper.userLogin(mActivity, loginCallback);

            }

        }
    };

}
