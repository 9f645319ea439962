package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.java.RSDKIAP;
import com.peltetra.framework.java.RSDKListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay requests to the framework server, and the pay plugins' results to the game.
 */
public class IAPWrapper {
    private static final String LOG_TAG = "IAPWrapper";
    /**
     * Order matters: PAY_KEYS[i] names the i-th argument of formatPayRequestData.
     */
    private static final String[] PAY_KEYS = {"price", "role_id", "server_id", "user_id", "product_id",
            "product_name", "coin_num", "product_type", "product_count", "ext"};
    private static RSDKListener sListener;

    /** The game's pay listener. */
    public static void setListener(RSDKListener listener) {
        sListener = listener;
    }

    public static Hashtable<String, String> formatPayRequestData(String price, String roleId, String serverId,
                                                                 String userId, String productId,
                                                                 String productName, String coinNum,
                                                                 String productType, String productCount,
                                                                 String ext) {
        String[] values = {price, roleId, serverId, userId, productId, productName, coinNum, productType,
                productCount, ext};
        Hashtable<String, String> data = new Hashtable<>();
        for (int i = 0; i < PAY_KEYS.length; i++) {
            // Null arguments become "", since Hashtable rejects null values.
            data.put(PAY_KEYS[i], values[i] == null ? "" : values[i]);
        }
        return data;
    }

    /** Asks the server at the info's r_order_url for an order id. */
    public static void getPayOrderId(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        // Every entry except r_order_url is sent; r_order_url is the address.
        Wrapper.post(info, "r_order_url", listener);
    }

    /** The order when the server's status is ok, else onFailed is called and null given. */
    public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String response, IPayCallback callback) {
        try {
            JSONObject answer = new JSONObject(response);
            // Any status but ok, or unparsable JSON, falls through to onFailed.
            if ("ok".equals(answer.optString("status"))) {
                JSONObject data = answer.getJSONObject("data");
                GetOrderIdCallbackDataInfo info = new GetOrderIdCallbackDataInfo();
                // getString throws when orderId is missing, which also ends in onFailed.
                info.orderId = data.getString("orderId");
                info.payUrl = data.optString("pay_url");
                return info;
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "order answer is not JSON: " + response, e);
        }
        // Reached on every failure path; the callback runs before null is returned.
        callback.onFailed(1, "get order id fail");
        return null;
    }

    /** Posts the data to its server_url. The flag is passed by the plugins but not used here. */
    public static void sendPaymentToServer(Context context, Hashtable<String, String> data, boolean flag,
                                           SdkHttpListener listener) {
        Wrapper.post(data, "server_url", listener);
    }

    /** Ends the running payment and hands its result to the game. */
    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        // The flag is cleared first, so the listener may start another payment from onCallBack.
        RSDKIAP.getInstance().resetPayState();
        notifyListener(code, msg);
    }

    public static void notifyListener(int code, String msg) {
        Log.d(LOG_TAG, "pay result code=" + code + " msg=" + msg);
        // Without a listener the result is only logged.
        if (sListener != null) {
            sListener.onCallBack(code, msg);
        }
    }
}
