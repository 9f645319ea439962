/*
 * Holds one shared instance that records the plugin setup, its adapters and the logged-in user's
 * ids. initSDK stores a user or IAP adapter on every call; on the first call only, it also sets
 * the context, plugin id and name and the activity callback, then posts onSuccessed(5, "") on the
 * main thread. getAccessToken sends the r_ fields through UserWrapper and, from the parsed reply,
 * fills the user id, prefix and type that the getters return. The activity callback turns a result
 * for IAPOnlineWxzfbmerge.REQUEST_CODE_PAY into a success report to the IAP adapter.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

public class WxzfbmergeWrapper {
	private final static String LOG_TAG = "WxzfbmergeWrapper";
	private final String SDK_VERSION = "1.0.0";
	private final String PLUGIN_VERSION = "1.0.0_1.0.0"; 
	private String mPluginId;
	private boolean mDebug = false;
	private Context mContext = null;
	private static WxzfbmergeWrapper mInstance = null;
	private String mClassName;
	private String mPluginName;

	private String sUid = "";
	private String userIDPrefix = "";
	private String userType = "";
	// 是否登录
	private boolean isLogined = true;
	/**
	 * Guards initSDK so its setup runs only once per process.
	 */
	private boolean isInited = false;

	private InterfaceUser mUserAdapter = null;
	private InterfaceIAP mIAPAdapter = null;

	/**
	 * These fields become the getAccessToken request parameters; r_sdkserver_name is set to the
	 * plugin name in initSDK, and r_userType starts as "1".
	 */
	private String r_sdkserver_name = "";
	private String r_token = "";
	private String r_refresh_token = "";
	private String r_pid = "";
	private String r_nickname = "";
	private String r_userType = "1";
	private String r_customData = "";
	private String r_login_time = "";
	private String r_sign = "";
	private String r_platform_sdk_data = "";
	private String r_ext1 = "";
	private String r_ext2 = "";
	private String r_ext3 = "";

	/**
	 * Created lazily on the first call and shared afterwards.
	 */
	public static WxzfbmergeWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new WxzfbmergeWrapper();
		}
		return mInstance;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param listener
	 *            SDK初始化回调
	 * @return 初始化是否正常
	 */
	public boolean initSDK(Context context, String className,
			Hashtable<String, String> cpInfo, Object adapter,
			final ILoginCallback listener) {
		// The adapter is stored even on calls after initialization, replacing the earlier one of
		// the same kind; an object implementing both interfaces is kept only as the user adapter,
		// and other objects are not stored.
		if(adapter instanceof InterfaceUser){
			this.mUserAdapter = (InterfaceUser)adapter;
		} else if(adapter instanceof InterfaceIAP){
			this.mIAPAdapter = (InterfaceIAP)adapter;
		}
		// Later calls return true without touching the context, plugin info or callback, and
		// without notifying the listener.
		if (this.isInited) {
			return this.isInited;
		}
		isInited = true;

		this.mContext = context;
		mClassName = className;
		// The plugin id and name are looked up from the class name through PluginWrapper.
		mPluginId = PluginWrapper.getSuportPluginId(mClassName);
		System.out.println("finishml" + mClassName);
		mPluginName = PluginWrapper.getSuportPluginname(mClassName);
		r_sdkserver_name = mPluginName;

		setActivityCallback();

		// The listener is called on the main thread, with code 5 and an empty message.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				listener.onSuccessed(5, "");
			}
		});

		return this.isInited;
	}

	/**
	 * 用户登录
	 * 
	 * @param listener
	 *            登陆回调
	 */
	public void userLogin(final ILoginCallback listener) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * 获取AccessToken
	 */
	public void getAccessToken(final ILoginCallback listener) {
		// The parameters are built from the r_ fields as they stand at call time.
		Hashtable<String, String> getAccessTokenParams = UserWrapper
				.getAccessTokenInfo(r_sdkserver_name, r_token, r_refresh_token,
						r_pid, r_nickname, r_userType, r_customData,
						r_login_time, r_sign, r_platform_sdk_data, r_ext1,
						r_ext2, r_ext3);

		LogD("getAccessTokenParams:" + getAccessTokenParams.toString());

		UserWrapper.getAccessToken(mContext, getAccessTokenParams,
				new SdkHttpListener() {

					@Override
					public void onResponse(String logindatainfo) {
						LogD("getAccessToken response:" + logindatainfo);
						// A null result from the parser counts as a failure; any non-null one
						// marks the user logged in.
						LoginCallbackDataInfo callbackDatainfo = UserWrapper
								.handlerLoginDataFromServer(logindatainfo);

						if (callbackDatainfo != null) {
							isLogined = true;
							userIDPrefix = callbackDatainfo.pid_prefix;
							userType = callbackDatainfo.user_type;
							sUid = callbackDatainfo.pid;
							// Success uses code 2 with the parsed data as text; both failure paths
							// use code 5.
							listener.onSuccessed(2,
									callbackDatainfo.toString());
						} else {
							isLogined = false;
							listener.onFailed(5,
									"getAccessToken error");
						}
					}

					@Override
					public void onError() {
						// A request error also clears the login flag.
						isLogined = false;
						listener.onFailed(5,
								"getAccessToken onError");
					}
				});
	}
	
	/**
	 * 获取插件版本
	 * 
	 * @return 插件版本
	 */
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	/**
	 * 获取 SDK 版本
	 * 
	 * @return SDK 版本
	 */
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	/**
	 * 获取插件ID
	 * 
	 * @return 插件ID
	 */
	public String getPluginId() {
		return mPluginId;
	}
	
	/**
	 * 获取登陆用户id
	 * 
	 * @return sUid
	 */
	public String getUserID() {
		return sUid;
	}
	
	/**
	 * 获取插件名
	 * 
	 * @return 插件名
	 */
	public String getPluginName() {
		return mPluginName;
	}
	
	/**
	 * 是否登录
	 * 
	 * @return 是否登录
	 */
	public boolean isLogined(){
		return isLogined;
	}
	
	/**
	 * 是否初始化
	 * 
	 * @return 是否初始化
	 */
	public boolean isInited(){
		return isInited;
	}
	
	public String getUserIDWithPrefix() {
		// Concatenates prefix and id, for example "ab_" and "42" give "ab_42"; both stay empty
		// until a successful getAccessToken.
		LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
		return getUserIDPrefix() + getUserID();
	}
	
	public String getUserIDPrefix() {
		LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
		return userIDPrefix;
	}
	
	public String getLoginUserType(){
		LogD("getLoginUserType() invoked! return: " + userType);
		return userType;
	}
	
	public InterfaceIAP getmIAPAdapter(){
		return mIAPAdapter;
	}
	
	/**
	 * Only onActivityResult does any work; the other lifecycle hooks are empty.
	 */
	protected void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			@Override
			public void onStart() {
			}
			
			@Override
			public void onResume() {
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				Log.i(LOG_TAG, "onActivityResult invoked");
				if(requestCode == IAPOnlineWxzfbmerge.REQUEST_CODE_PAY){
					Log.i(LOG_TAG, "onActivityResult webactivity close");
					// Reports code 0 and "success" for any result with the pay request code,
					// whatever resultCode or data hold.
					IAPWrapper.onPayResult(mIAPAdapter, 0, "success");
				}
			}
			
			@Override
			public void onPause() {
			}
			
			@Override
			public void onStop() {
			}
			
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
			}
			
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
			}
			
			@Override
			public void onRestart() {
			}
			
			@Override
			public void onDestroy() {
			}
			
			@Override
			public void onCreate(Bundle savedInstanceState) {
			}
			
			@Override
			public void onBackPressed() {
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
			}

			@Override
			public void onNewIntent(Intent intent) {
			}
		});
	}
	
	/**
	 * Returns false when there is no active network or the lookup throws; otherwise it returns
	 * whether the active network is available.
	 */
	public boolean networkReachable(Context paramContext) {
		boolean bool = false;
		try {
			NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (localNetworkInfo == null)
				return bool;
			bool = localNetworkInfo.isAvailable();
		} catch (Exception localException) {
			Log.e("getActiveNetworkInfo", localException.getMessage());
			localException.printStackTrace();
		}
		return bool;
	}

	protected void LogE(String msg, Exception e) {
		// Logs with the throwable's stack trace when one is given, otherwise the message alone.
		if (null == e) {
			Log.e(LOG_TAG, msg);
		} else {
			Log.e(LOG_TAG, msg, e);
		}
	}
	 
	protected void LogD(String msg) {
		// If debug logging throws, the message is sent again at error level together with the
		// exception.
		try {
			Log.d(LOG_TAG, msg);
		} catch (Exception e) {
			LogE(msg, e);
		}
	}

}
