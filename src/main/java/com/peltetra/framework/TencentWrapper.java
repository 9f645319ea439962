/*
 * Wraps the YSDK login flow for a game plugin and turns a YSDK login into a game-server session.
 * initSDK runs once. It stores the first activity, reads settings from the params and from an ini
 * file, and forwards that activity's lifecycle events to YSDK. userLogin takes one of two paths.
 * It can reuse a stored QQ or WX login, optionally through a countdown popup that lets the player
 * switch accounts, and then loginToGame posts the YSDK tokens to the auth server in
 * getAccessToken. Or it shows a platform-choice popup and hands YSDK's result to
 * YSDKLoginCallback. All state is static and shared, so tokens, pid and flags from one login flow
 * stay visible to the next call.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.util.IniReader;
import com.peltetra.framework.view.TimerButton;
import com.peltetra.framework.ysdkCallback.YSDKLoginCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONObject;

public class TencentWrapper {

    private static final String LOG_TAG = "TencentWrapper";
    private static final String SDK_SERVER_NAME = "tencent";
    private static final String SDK_VERSION = "1.3.6";
    private static final String PLUGIN_VERSION = "2.0.1";
    private static final String PLUGIN_ID = "100551";
    /**
     * When true, a usable stored login first shows the account-switch popup. initSDK sets it false
     * only if the "isSwitch" param is exactly "false".
     */
    public static boolean isSwitch = true;
    /**
     * First activity passed to initSDK. A later, different activity is finished instead of being
     * initialised, and the lifecycle forwarding always passes this one to YSDK.
     */
    private static Activity mContext = null;
    private static String mAuthLoginServer;
    public static String mTcRate;
    public static String mTcChenkBalance;
    public static String mTcEnvironment;
    private static String mPluginId;
    private static ILoginCallback mLoginCallback;
    private static Handler mHandler;
    private static boolean sIsInited = false;
    private static boolean sIsLogined = false;

    public static String mPayToken, mPfKey, mPf;
    public static String _pid = "";
    /**
     * Platform of the current YSDK login. In loginYsdkAuto and loginToGame, 1 selects QQ handling
     * and 2 selects WX handling. It starts as ePlatform.None.
     */
    public static int _tencentPlatform = ePlatform.None.val();
    public static String _Platform = "YSDK_QQ";
    public static String subChannel = "";
    private static String userIDPrefix = "";
    private static String userType = "";

    /**
     * The r_ fields are the arguments that getAccessToken gives to
     * UserWrapper.formatLoginRequestData. initSDK, loginYsdkAuto and loginToGame fill them before
     * the request is sent.
     */
    private static String r_sdkserver_name = SDK_SERVER_NAME;
    public static String r_token = "";
    public static String r_refresh_token = "";
    public static String r_pid = "";
    private static String r_nickname = "";
    private static String r_userType = "1";
    public static String r_customData = "";
    private static String r_login_time = "";
    public static String r_sign = "";
    public static String r_platform_sdk_data = "";
    public static String r_ext1 = "";
    public static String r_ext2 = "";
    public static String r_ext3 = "";

    public static String usernickname = "";
    public static String logincontrolurl = "";

    /**
     * Guard that lets loginToGame send only one token request per login. It is cleared by
     * userLogin, by any server response, and by logout and accountSwitch in UserTencent.
     */
    public static boolean loginToGameFlag = false;
    /**
     * A platform button sets this before dismissing the choice popup, so the dismiss listener does
     * not report a cancel.
     */
    private static boolean notLoginCancel = false;
    static File file;
    static File firstfile;
    private static TimerButton timerButton;
    // countdown of the account switch popup, in milliseconds
    private static int time;

    static {
        // Loads the native library when the class is first used, before any of its methods run.
        System.loadLibrary("native-lib");
        time = 5000;
    }

    public static String getSDKServerName() {
        return SDK_SERVER_NAME;
    }

    public static String getUserIDWithPrefix() {
        // The prefix comes from the last successful server login. Both parts are empty strings
        // before that, so the result is "".
        return getUserIDPrefix() + getUserID();
    }

    public static String getUserIDPrefix() {
        return userIDPrefix;
    }

    public static void setUserIDPrefix(String theUserIDPrefix) {
        userIDPrefix = theUserIDPrefix;
    }

    public static String getLoginUserType() {
        return userType;
    }

    /**
     * Sends the r_ login fields and the auth server URL through UserWrapper.getAccessToken. The
     * reply becomes code 2 on success, code 5 on a rejected login, or -1 on a transport error,
     * each reported to loginCallback.
     */
    private static void getAccessToken(final Context context, final ILoginCallback loginCallback) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("server_url", mAuthLoginServer);
        // r_ext2 copies r_customData, which loginToGame set to YSDK_QQ or YSDK_WX just before this
        // call.
        r_ext2 = r_customData;
        JSONObject rsdk_parm = UserWrapper.formatLoginRequestData(r_sdkserver_name, r_token, r_refresh_token, r_pid, r_nickname, r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data, r_ext1, r_ext2, r_ext3);
        params.put("rsdk_param", rsdk_parm.toString());
        Log.w(LOG_TAG, "login info :" + mAuthLoginServer);
        UserWrapper.getAccessToken(context, params, new SdkHttpListener() {

            @Override
            public void onError() {
                loginCallback.onFailed(-1, "getAccessToken onError");
            }

            @Override
            public void onResponse(String paramString) {
                // Clearing the guard on every response lets a later loginToGame send a new
                // request.
                loginToGameFlag = false;
                Log.e("getAccessToken response=", paramString);
                // A null result means the server rejected the login. The else branch then logs out
                // of YSDK and reports code 5.
                LoginCallbackDataInfo tLoginCallbackDataInfo = UserWrapper.handlerLoginDataFromServer(paramString, loginCallback);
                if (null != tLoginCallbackDataInfo) {
                    setIsLogined(true);
                    setUserIDPrefix(tLoginCallbackDataInfo.pid_prefix);
                    userType = tLoginCallbackDataInfo.user_type;
                    // Keeps the previous _pid when the server returns a null or empty pid.
                    if (tLoginCallbackDataInfo.pid != null && !tLoginCallbackDataInfo.pid.equals("") && !tLoginCallbackDataInfo.pid.isEmpty()) {
                        _pid = tLoginCallbackDataInfo.pid;
                    }
                    loginCallback.onSuccessed(2, tLoginCallbackDataInfo.toString());
                } else {
                    setIsLogined(false);
                    YSDKApi.logout();
                    loginCallback.onFailed(5, "status fail and ysdk logout");
                }
            }
        });
    }

    public static String getPluginId() {
        return PLUGIN_ID;
    }

    public static String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static int getTcRate() {
        // Integer.parseInt throws NumberFormatException if tcRate was missing from the init params
        // (null) or is not an integer.
        return Integer.parseInt(mTcRate);
    }

    public static String getUserID() {
        return _pid;
    }

    /**
     * Builds a full-screen popup that offers the stored login with a countdown. The TimerButton
     * drives the countdown through the handler below, and clicking the button drops the stored
     * login for the platform-choice flow.
     */
    private static PopupWindow initSwitchPopup(final Activity activity, final UserLoginRet ret, final ILoginCallback loginCallback) {
        final PopupWindow localPopupWindow = new PopupWindow(activity);
        int identifier = activity.getResources().getIdentifier("tencent_rsdk_platform_switch_popup", "layout", activity.getPackageName());
        final RelativeLayout localRelativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(identifier, null);
        Handler han = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A message with what 1 logs in with the stored record at once, skipping the
                // countdown.
                if (msg.what == 1) {
                    loginYsdkAuto(activity, ret, loginCallback);
                } else {
                    // Each tick shows the seconds left, then subtracts 1000. Starting at 5000 it
                    // shows 5, 4, 3, 2, 1, 0; after 0 the time is -1000, which triggers the stored
                    // login and dismisses the popup.
                    timerButton.setText(time / 1000 + " 切换账号");
                    time -= 1000;
                    if (time < 0) {
                        loginYsdkAuto(activity, ret, loginCallback);
                        localPopupWindow.dismiss();
                        // The next countdown starts from 3000 and shows 3, 2, 1, 0 before logging
                        // in.
                        time = 3000;
                    }
                }
            }
        };
        timerButton = (TimerButton) localRelativeLayout.getChildAt(0);//切换账号
        timerButton.initTimer(han);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Marks the button as switched and dismisses the popup, then starts the
                // platform-choice flow instead of the stored login.
                timerButton.setSwitchAccount(true);
                localPopupWindow.dismiss();
                loginYsdkNotAuto(activity, loginCallback);
            }
        });
        localPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        localPopupWindow.setContentView(localRelativeLayout);
        DisplayMetrics dm = new DisplayMetrics();
        // Sizes the popup to the display so it covers the screen. Outside touches are ignored and
        // the popup takes focus.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        localPopupWindow.setWidth(width);
        localPopupWindow.setHeight(height);
        localPopupWindow.setOutsideTouchable(false);
        localPopupWindow.setFocusable(true);
        localPopupWindow.setTouchable(true);
        return localPopupWindow;
    }

    /**
     * Builds the full-screen platform-choice popup. Child 0 reports code 1 ("qq") and child 1
     * reports code 2 ("wx") to the given callback. Any other dismissal reports code 6 to the game
     * callback stored by userLogin.
     */
    private static PopupWindow initPopupWindow(final Activity activity, final ILoginCallback loginCallback) {
        final PopupWindow localPopupWindow = new PopupWindow(activity);
        localPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // notLoginCancel is reset after every dismissal, so the next popup again treats a
                // dismissal as a cancel unless a button runs first.
                if (!notLoginCancel) {
                    mLoginCallback.onFailed(6, "login cancel");
                }
                notLoginCancel = false;
            }
        });
        int identifier = activity.getResources().getIdentifier("tencent_rsdk_platform_popup", "layout", activity.getPackageName());
        final RelativeLayout localRelativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(identifier, null);
        localRelativeLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                System.out.println("手Q");
                // Must be set before dismiss(), so the dismiss listener sees that a platform was
                // chosen.
                notLoginCancel = true;
                loginCallback.onSuccessed(1, "qq");
                localPopupWindow.dismiss();
            }
        });
        localRelativeLayout.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                System.out.println("微信");
                notLoginCancel = true;
                loginCallback.onSuccessed(2, "wx");
                localPopupWindow.dismiss();
            }
        });
        localPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        localPopupWindow.setContentView(localRelativeLayout);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        localPopupWindow.setWidth(width);
        localPopupWindow.setHeight(height);

        localPopupWindow.setOutsideTouchable(false);
        localPopupWindow.setFocusable(true);
        localPopupWindow.setTouchable(true);
        return localPopupWindow;
    }


    /**
     * Runs the one-time setup from params (tcRate, logincontrolurl, tcCheckBalance,
     * tencentSubChannel, isSwitch, oauthLoginServer) and reports code 0 to mInitCallback. It
     * returns the init flag.
     */
    public static boolean initSDK(Activity activity, Hashtable<String, String> params, ILoginCallback mInitCallback) {
        // A second, different activity has its intent passed to YSDK and is finished. The return
        // value is the existing init flag.
        if (null != mContext && !activity.equals(mContext)) {
            Log.w(LOG_TAG, "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            YSDKApi.handleIntent(activity.getIntent());
            activity.finish();
        } else {
            Log.w(LOG_TAG, "null != mContext :" + (null != mContext) + ";!mContext.equals(paramActivity):" + !activity.equals(mContext));
            // A repeat call with the same activity after setup only reports success again.
            if (sIsInited) {
                mInitCallback.onSuccessed(0, "SDK INIT Success");
                Log.w(LOG_TAG, "sIsInited:" + sIsInited);
            } else {
                mContext = activity;
                mTcRate = params.get("tcRate");
                logincontrolurl = params.get("logincontrolurl");
                mTcChenkBalance = params.get("tcCheckBalance");
                subChannel = params.get("tencentSubChannel");
                if ("false".equals(params.get("isSwitch"))) {
                    isSwitch = false;
                }

                System.out.println("subChannel:" + subChannel);

                mTcEnvironment = "release";
                // The environment becomes "test" when the ini's YSDK_URL contains "test". That
                // also sends r_ext1 = "test" with each login. Any exception, such as a missing
                // file or key, leaves "release".
                try {
                    IniReader iniReader = new IniReader(mContext, "ysdkconf.ini", false);
                    String url = iniReader.getPropertyValue("YSDK_URL");
                    if (url.contains("test")) {
                        Log.e(LOG_TAG, "Darling,you are in debug mode");
                        r_ext1 = "test";
                        mTcEnvironment = "test";
                    }
                } catch (Exception localException1) {//非测试版
                }
                PluginWrapper.setActivityCallback(new IActivityCallback() {
                    @Override
                    public void onRestart() {
                        YSDKApi.onRestart(mContext);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResume() {
                        YSDKApi.onResume(mContext);
                    }

                    @Override
                    public void onPause() {
                        YSDKApi.onPause(mContext);
                    }

                    @Override
                    public void onStop() {
                        YSDKApi.onStop(mContext);
                    }

                    @Override
                    public void onDestroy() {
                        YSDKApi.onDestroy(mContext);
                    }

                    @Override
                    public void onWindowFocusChanged(boolean paramBoolean) {
                    }

                    @Override
                    public void onBackPressed() {
                    }

                    @Override
                    public void onCreate(Bundle paramBundle) {
                    }

                    @Override
                    public void onConfigurationChanged(
                            Configuration paramConfiguration) {
                    }

                    @Override
                    public void onSaveInstanceState(Bundle paramBundle) {
                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        Log.w(LOG_TAG, "onActivityResult,requestCode:" + requestCode + ";resultCode:" + resultCode + ":data:" + data);
                        YSDKApi.onActivityResult(requestCode, resultCode, data);
                    }

                    @Override
                    public void onNewIntent(final Intent intent) {
                        Log.d(LOG_TAG, "LoginPlatform is not Hall");
                        YSDKApi.handleIntent(intent);
                    }
                });
                mAuthLoginServer = params.get("oauthLoginServer");
                YSDKApi.onCreate(mContext);
                YSDKApi.handleIntent(mContext.getIntent());
                // The success callback runs before sIsInited is set, so isInited() called inside
                // that callback still returns false.
                mInitCallback.onSuccessed(0, "SDK INIT Success");
                sIsInited = true;
            }
        }
        return sIsInited;
    }

    public static boolean isInited() {
        return sIsInited;
    }

    public static boolean isLogined() {
        return sIsLogined;
    }

    public static void logout(Context paramContext) {
        Log.w(LOG_TAG, "ysdk logout");
        YSDKApi.logout();
    }

    public static boolean networkReachable(Context paramContext) {
        // Returns false when there is no active network or the lookup throws.
        boolean bool = false;
        try {
            NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (null != localNetworkInfo)
                bool = localNetworkInfo.isAvailable();
        } catch (Exception localException) {
            Log.e("getActiveNetworkInfo", localException.getMessage());
            localException.printStackTrace();
        }
        return bool;
    }

    public static void setIsLogined(boolean paramIsLogined) {
        sIsLogined = paramIsLogined;
    }

    /**
     * Resets the login state and stores the game callback for the popup's cancel report. It then
     * picks the stored-login path or the platform-choice path.
     */
    public static void userLogin(final Activity context, final ILoginCallback loginCallback) {
        setIsLogined(false);
        loginToGameFlag = false;
        mLoginCallback = loginCallback;
        UserLoginRet ret = new UserLoginRet();
        // getLoginRecord fills ret. A result of 1 (QQ) or 2 (WX) with ret.flag 0 counts as a
        // usable stored login.
        int loginPlatform = YSDKApi.getLoginRecord(ret);
        Log.w(LOG_TAG, "quick login platform:" + ret.platform + ",ret.flag:" + ret.flag);
        if ((loginPlatform == 1 || loginPlatform == 2) && ret.flag == 0) {
            if (isSwitch) {
                initSwitchPopup(context, ret, loginCallback).showAtLocation(context.getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
            } else {
                loginYsdkAuto(context, ret, loginCallback);
            }
        } else {
            loginYsdkNotAuto(context, loginCallback);
        }
    }

    /**
     * Copies the openid and tokens from the YSDK record into the request fields and pay fields,
     * then continues in loginToGame.
     */
    public static void loginYsdkAuto(final Activity context, UserLoginRet ret, ILoginCallback loginCallback) {
        r_pid = ret.open_id;
        r_token = ret.getAccessToken();
        r_refresh_token = ret.getRefreshToken();
        _tencentPlatform = ret.platform;
        // QQ uses its pay token and WX reuses its access token. Any other platform value keeps the
        // previous mPayToken.
        switch (_tencentPlatform) {
            case 1:
                mPayToken = ret.getPayToken();
                break;
            case 2:
                mPayToken = ret.getAccessToken();
                break;
        }
        mPf = ret.pf;
        mPfKey = ret.pf_key;
        Log.d(LOG_TAG, "TencentWrapper.mPfKey received");
        loginToGame(context, loginCallback);
    }

    /**
     * Routes the outcome of YSDK's own login to YSDKLoginCallback. The popup's internal callback
     * only maps code 1 or 2 to YSDKApi.login; its onFailed is empty because cancels are reported
     * by the dismiss listener.
     */
    private static void loginYsdkNotAuto(final Activity context, final ILoginCallback loginCallback) {
        // 游戏的登陆回调在这里设置
        YSDKApi.setUserListener(new YSDKLoginCallback(mContext, loginCallback));
        PopupWindow itPopupWindow = initPopupWindow(context, new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                switch (code) {
                    case 1://qq
                        YSDKApi.login(ePlatform.QQ);
                        break;
                    case 2://wx
                        YSDKApi.login(ePlatform.WX);
                        break;
                }
            }

            @Override
            public void onFailed(int paramInt, String paramString) {
            }
        });
        itPopupWindow.showAtLocation(context.getWindow().getDecorView()
                .getRootView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Sets the request's custom data and _Platform from _tencentPlatform, then requests the game
     * token unless already logged in. The guard makes repeat calls do nothing until it is cleared.
     */
    public static void loginToGame(Context context,
                                   ILoginCallback loginCallback) {
        if (!loginToGameFlag) {
            loginToGameFlag = true;

            switch (_tencentPlatform) {
                case 1:
                    r_customData = "YSDK_QQ";
                    _Platform = "YSDK_QQ";
                    System.out.println("r_customData" + r_customData);
                    break;
                case 2:
                    r_customData = "YSDK_WX";
                    _Platform = "YSDK_WX";
                    break;
            }
            // When already logged in, no request is sent, and the guard stays set until something
            // clears it.
            if (sIsLogined) {
                Log.e(LOG_TAG, "ysdk onresume login,return");
            } else {
                getAccessToken(context, loginCallback);
            }
        }

    }
}
