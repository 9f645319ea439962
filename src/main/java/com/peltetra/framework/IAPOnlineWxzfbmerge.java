/*
 * Constructing the plugin stores the activity and itself in static fields and initialises
 * WxzfbmergeWrapper with a callback whose two outcomes both go to IAPWrapper.onPayResult, which
 * clears the pay-in-progress flag and tells the game. payForProduct asks the framework server for
 * an order at this plugin's configured order address; an ok answer keeps the order id and opens
 * WebViewActivity on the pay page, while any failure ends the payment through result. mContext and
 * mAdapter are static, so the most recent construction replaces them for every instance.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * WeChat/Alipay web-pay plugin: the server gives an order and its pay page, which
 * WebViewActivity shows.
 */
public class IAPOnlineWxzfbmerge implements InterfaceIAP {
    public static final int REQUEST_CODE_PAY = 1212;
    private static Activity mContext = null;
    private static IAPOnlineWxzfbmerge mAdapter = null;
    private static String mOrderId = null;

    public IAPOnlineWxzfbmerge(Context context) {
        // The cast throws ClassCastException when the context is not an Activity, which
        // startActivityForResult below needs.
        mContext = (Activity) context;
        mAdapter = this;
        WxzfbmergeWrapper.getInstance().initSDK(context, getClass().getName(), Wrapper.getDeveloperInfo(), this,
                new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                        IAPWrapper.onPayResult(mAdapter, code, msg);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        IAPWrapper.onPayResult(mAdapter, code, msg);
                    }
                });
    }

    public static void result(int code, String msg) {
        IAPWrapper.onPayResult(WxzfbmergeWrapper.getInstance().getmIAPAdapter(), code, msg);
    }

    @Override
    public void payForProduct(Hashtable<String, String> cpInfo) {
        final String pluginName = WxzfbmergeWrapper.getInstance().getPluginName();
        // Copied so that adding the order address leaves the game's table untouched.
        Hashtable<String, String> orderInfo = new Hashtable<>(cpInfo);
        // An unconfigured plugin gives "", so the post fails on the empty url and ends in
        // result(3, …).
        orderInfo.put("r_order_url", Wrapper.getSDKParm_r_order_url(pluginName));
        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                GetOrderIdCallbackDataInfo data = IAPWrapper.handlerGetOrderIdDataFromServer(response, new IPayCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Only failure is reported here; success shows as a non-null order below.
                        result(code, msg);
                    }
                });
                if (data != null) {
                    mOrderId = data.orderId;
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", data.payUrl);
                    // WebViewActivity gets the plugin's notify address; payUrl may be empty when
                    // the answer had no pay_url.
                    intent.putExtra("server_url", Wrapper.getSDKParm_r_nofify_url(pluginName));
                    mContext.startActivityForResult(intent, REQUEST_CODE_PAY);
                }
            }

            @Override
            public void onError() {
                result(3, "get rsdk order id on error");
            }
        });
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }

    @Override
    public String getPluginId() {
        return WxzfbmergeWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        return WxzfbmergeWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        return WxzfbmergeWrapper.getInstance().getSDKVersion();
    }

    @Override
    public void setDebugMode(boolean debug) {
        // WxzfbmergeWrapper always logs: there is nothing to switch
    }
}
