/*
 * Runs an in-app purchase through the YSDK payment library on behalf of a host framework,
 * reporting every outcome to IAPWrapper.onPayResult through payResult. The purchase runs in this
 * order: payForProduct makes sure the user is logged in, getOrderId asks the framework server for
 * an order number, and getTencentBalance checks the account balance. That check leads either to a
 * confirm dialog or to addPayment, which recharges the account. After a paid recharge or a
 * confirmed balance purchase, sendPaymentResult notifies the server. If the server does not answer
 * "ok", a Timer posts message 100 every ten seconds to timerHandler, which resends until the
 * answer is "ok" or twenty ticks pass. The steps pass zone, role, coin amount and order id to each
 * other through static fields, so each step reads values stored by the steps before it.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.java.RSDKIAP;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineTencent implements InterfaceIAP {
    private static final String LOG_TAG = "IAPOnlineTencent";
    /**
     * Set by the constructor from the Context it is given, cast to Activity. It serves as the
     * context for resources, dialogs, toasts and HTTP requests. A Context that is not an Activity
     * makes the constructor throw ClassCastException.
     */
    private static Activity mContext = null;
    /**
     * Holds the "status" field of the latest notify response. Both sendPaymentResult and the retry
     * handler write it.
     */
    private static String serverStatus = null;
    /**
     * Zone and role are copied from Server_Id and Role_Id in getOrderId. The zone is the target of
     * every recharge, and both go into the server request bodies.
     */
    private static String mZoneId;
    private static String mRoleId;
    /**
     * The coin amount for the current purchase, kept as a decimal string. getTencentBalance parses
     * it back to an int to compare with the balance.
     */
    private static String mGameCoinNum;
    private static Timer timer = null;
    private static TimerTask timerTask = null;
    /**
     * Counts retry ticks. The timer thread increments it before posting each message. It is reset
     * to 0 only in the give-up branch of timerHandler.
     */
    private static int timerCount = 0;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first loads this class, and handleMessage runs there. Message 100 resends the payment
     * report.
     */
    static Handler timerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    IAPWrapper.sendPaymentToServer(IAPOnlineTencent.mContext, IAPOnlineTencent.getPaymentInfoToRSDKServer(), false, new SdkHttpListener() {
                        @Override
                        public void onResponse(String result) {
                            IAPOnlineTencent.LogD("sent:" + result);
                            try {
                                JSONObject object = new JSONObject(result);
                                serverStatus = object.optString("status");
                                // An "ok" answer ends the retries and reports success with code 0.
                                if (serverStatus.equals("ok")) {
                                    IAPOnlineTencent.payResult(0, "success");
                                    timer.cancel();
                                } else if (timerCount >= 20) {
                                    timer.cancel();
                                    IAPOnlineTencent.payResult(0, "success");
                                    timerCount = 0;
                                    PluginWrapper.runOnMainThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(IAPOnlineTencent.mContext, "发放道具异常，请重新登录刷新", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {
                            System.out.println("-------------------error-- -------------------");
                            // A network failure during a retry is reported as code 3.
                            IAPOnlineTencent.payResult(3, "send to server on error");
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The instance passed as the source of every onPayResult call. It is set by the constructor,
     * so payResult needs an instance to have been built first.
     */
    private static IAPOnlineTencent mAdapter = null;
    /**
     * Switches only LogD. LogE always logs and prints the stack trace.
     */
    private static boolean bDebug = false;
    /**
     * The order number from the framework server. It is sent as "rayorderid" in the payment report
     * and returned by getOrderId(). It stays null until the first order succeeds and keeps the
     * last value after that.
     */
    private static String mOrderId = null;

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    /**
     * The constructor starts SDK initialisation right away. The init callback later reports code 5
     * on success or 6 on failure through IAPWrapper.onPayResult.
     */
    public IAPOnlineTencent(Context pContext) {
        mContext = (Activity) pContext;
        mAdapter = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    /**
     * Starts a YSDK recharge of saveValue units into zoneId on the main thread. The PayListener
     * turns the result into either a server report or a pay result code.
     */
    private static void addPayment(String zoneId, String saveValue, boolean isCanChange) {
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    //应用内道具的图标，是一个字节数组
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("game_coin_icon", "drawable", mContext.getPackageName()));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] appResData = baos.toByteArray();
                    boolean isCanChange = false; // 应用内虚拟币是否可兑换游戏币
                    String ysdkExt = "";
                    YSDKApi.recharge(zoneId, saveValue, isCanChange, appResData, ysdkExt, new PayListener() {
                        @Override
                        public void OnPayNotify(PayRet ret) {
                            // ret 0 means the payment call itself went through, and payState then
                            // gives the outcome. Any other ret is classified by flag.
                            if (ret.ret == 0) {
                                //支付操作有响应
                                switch (ret.payState) {
                                    case -1:
                                        //支付状态未知
                                        IAPOnlineTencent.payResult(1, "PAYSTATE_PAYUNKOWN");
                                        break;
                                    case 0:
                                        //支付成功
                                        IAPOnlineTencent.sendPaymentResult();
                                        break;
                                    case 1:
                                        //取消支付
                                        IAPOnlineTencent.payResult(2, "PAYSTATE_PAYCANCEL");
                                        break;
                                    case 2:
                                        //支付出错
                                        IAPOnlineTencent.payResult(1, "PAYSTATE_PAYERROR");
                                        break;
                                    // A payState outside -1..2 produces no pay result at all.
                                    default:
                                        break;
                                }
                            } else {
                                //支付服务调用失败
                                switch (ret.flag) {
                                    case 4001:    //用户取消
                                        IAPOnlineTencent.payResult(2, "Pay_User_Cancle");
                                        break;
                                    case 4002:    //参数错误
                                        Log.e(LOG_TAG, "Pay_Param_Error");
                                        IAPOnlineTencent.payResult(1, "Pay_Param_Error");
                                        break;
                                    // An expired login ticket clears the logged-in flag, shows a
                                    // toast and reports user action 15 through UserTencent. In
                                    // this case no pay result is sent.
                                    case 3100:    //登录票据过期
                                        Log.e(LOG_TAG, "用户取消支付 token过期,Login_TokenInvalid");
                                        TencentWrapper.setIsLogined(false);
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        UserTencent.actionResult(15, "User_LocalTokenInvalid");
                                        break;
                                    default:
                                        // Every other flag ends as a generic failure with code 1.
                                        IAPOnlineTencent.payResult(1, "eFlag.Error");
                                        break;
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    IAPOnlineTencent.payResult(1, e.getMessage());
                }

            }
        });
    }

    /**
     * Passes the developer info to TencentWrapper.initSDK together with a callback. The callback
     * posts init success as pay code 5 and failure as code 6 to the main thread.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        ILoginCallback initCallBack = new ILoginCallback() {
            @Override
            public void onSuccessed(int ret, final String msg) {
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        IAPWrapper.onPayResult(mAdapter, 5, msg);
                    }
                });
            }

            @Override
            public void onFailed(int ret, final String msg) {
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        IAPWrapper.onPayResult(mAdapter, 6, msg);
                    }
                });
            }
        };

        TencentWrapper.initSDK(mContext, cpInfo, initCallBack);

    }

    /**
     * Checks the product fields, works out the coin amount and asks the framework server for an
     * order number. On success it moves on to the balance check. For example, Product_Price "6.0",
     * Product_Count "2" and a rate of 10 give totalPrice 12.0 and coinNum 120.
     */
    private static void getOrderId(Hashtable<String, String> cpInfo) {

        Log.w(LOG_TAG, "pay info:" + cpInfo.toString());
        final String productId = cpInfo.get("Product_Id");
        final String productName = cpInfo.get("Product_Name");
        final String productPrice = cpInfo.get("Product_Price");
        final String productCount = cpInfo.get("Product_Count");
        final String roleId = cpInfo.get("Role_Id");
        final String roleName = cpInfo.get("Role_Name");
        final String serverId = cpInfo.get("Server_Id");
        final String productType = cpInfo.get("Product_Type");
        final String goldNum = cpInfo.get("Coin_Num");
        // Zone and role are stored before the completeness check, so they change even when the
        // request is then rejected.
        mZoneId = serverId;
        mRoleId = roleId;
        // All nine keys must be present. A missing one reports code 4 and sends nothing. EXT is
        // the only optional key and defaults to "".
        if (productId == null || productName == null || productPrice == null || productCount == null || roleId == null || roleName == null || serverId == null || productType == null || goldNum == null) {
            payResult(4, "PRODUCTIONINFOR_INCOMPLETE");
            return;
        }
        String extString = cpInfo.get("EXT");
        if (extString == null) {
            extString = "";
        }
        // A price or count that is not a number throws NumberFormatException, which is not caught
        // in this method.
        float price = Float.parseFloat(productPrice);
        int count = Integer.parseInt(productCount);
        // A count of zero or less is treated as 1.
        if(count < 1){
            count = 1;
        }
        float totalPrice = price * count;

        // The cast truncates toward zero. For example, 0.05 at a rate of 10 gives 0.5, which
        // becomes 0, and the check below raises it to 1, so a coin amount is never below 1.
        int coinNum = (int) (totalPrice * TencentWrapper.getTcRate());
        if(coinNum < 1){
            coinNum = 1;
        }
        mGameCoinNum = "" + coinNum;

        System.out.println("totalPrice" + totalPrice +
                "roleId" + roleId +
                "serverId" + serverId +
                "TencentWrapper.r_pid" + TencentWrapper.r_pid +
                "productId" + productId +
                "productName" + productName +
                "goldNum" + goldNum +
                "productType" + productType +
                "productCount" + productCount +
                "ext" + extString
        );
        //向RSDKServer请求订单号的消息体
        Hashtable<String, String> orderInfo = IAPWrapper.formatPayRequestData("" + totalPrice, roleId, serverId, TencentWrapper.r_pid, productId, productName, goldNum, productType, productCount, extString);

        // The order request is sent to the order URL that the framework configures for this SDK's
        // server name.
        orderInfo.put("r_order_url", Wrapper.getSDKParm_r_order_url(TencentWrapper.getSDKServerName()));
        SdkHttpListener getPayOrderListener = new SdkHttpListener() {
            @Override
            public void onResponse(String result) {
                Log.w(LOG_TAG, "getOrderId:" + result);
                GetOrderIdCallbackDataInfo data = null;
                try {
                    // The inner callback is empty, and the order id is taken from the returned
                    // data. If that data is null, data.orderId throws, and the catch below reports
                    // code 1.
                    data = IAPWrapper.handlerGetOrderIdDataFromServer(result, new IPayCallback() {
                        @Override
                        public void onSuccessed(int ret, String orderId) {
                        }

                        @Override
                        public void onFailed(int ret, String msg) {
                        }
                    });
                    mOrderId = data.orderId;
                    getTencentBalance();
                } catch (Exception e) {
                    e.printStackTrace();
                    payResult(1, e.getMessage());
                }

            }

            @Override
            public void onError() {
                payResult(3, "get rsdk order id on error");
            }
        };

        IAPWrapper.getPayOrderId(mContext, orderInfo, getPayOrderListener);

    }

    /**
     * Every purchase outcome passes through here. The codes used are 0 success, 1 failure, 2
     * cancelled or not bought, 3 network error, 4 incomplete product info and 6 SDK not
     * initialised.
     */
    private static void payResult(int code, String msg) {

        IAPWrapper.onPayResult(mAdapter, code, msg);
        LogD("IAPOnlineUC result : " + code + " msg : " + msg);

    }

    @Override
    public String getOrderId() {

        return mOrderId;
    }

    @Override
    public String getPluginId() {

        return TencentWrapper.getPluginId();
    }

    @Override
    public String getPluginVersion() {

        return TencentWrapper.getPluginVersion();
    }

    @Override
    public String getSDKVersion() {

        return TencentWrapper.getSDKVersion();

    }

    /**
     * Works on the main thread. It resets the framework pay state, reports code 6 if the SDK is
     * not initialised, and then checks login. A user who is not logged in gets code 2 at once. A
     * login is then started, and the order is requested only if that login succeeds. A failed
     * login is only logged.
     */
    @Override
    public void payForProduct(final Hashtable<String, String> cpInfo) {
        Log.w(LOG_TAG, "payForProduct info:" + cpInfo.toString());
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RSDKIAP.getInstance().resetPayState();
                if (!TencentWrapper.isInited()) {
                    payResult(6, "SDK init failed");
                }
                if (!TencentWrapper.isLogined()) {
                    Log.e(LOG_TAG, "Logined:" + TencentWrapper.isLogined());
                    payResult(2, "UserNotLogin");
                    TencentWrapper.userLogin(mContext, new ILoginCallback() {

                        @Override
                        public void onSuccessed(int ret, String msg) {
                            getOrderId(cpInfo);

                        }

                        @Override
                        public void onFailed(int ret, String msg) {
                            Log.e(LOG_TAG, "Logined onFailed");
                        }
                    });
                } else {
                    getOrderId(cpInfo);
                }
            }
        });

    }

    /**
     * Reports the finished payment to the notify URL. "ok" gives code 0. Any other status starts
     * the retry timer. A "fail" status also shows a toast asking the user to stay online.
     */
    private static void sendPaymentResult() {

        IAPWrapper.sendPaymentToServer(mContext, getPaymentInfoToRSDKServer(), true, new SdkHttpListener() {
            @Override
            public void onResponse(String result) {

                LogD("sent:" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // optString returns "" when "status" is missing. In that case the toast is
                    // skipped, but the timer still starts.
                    serverStatus = object.optString("status");

                    if (serverStatus.equals("ok")) {

                        IAPOnlineTencent.payResult(0, "success");

                    } else {
                        if ((serverStatus == null) || (serverStatus.equals("fail"))) {
                            PluginWrapper.runOnMainThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContext, "正在为您发放道具，请保持在线至少3分钟哦", Toast.LENGTH_LONG).show();
                                }
                            });


                        }
                        //设置任务计时器
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            public void run() {
                                Message msg = new Message();
                                msg.what = 100;
                                // The count goes up on the timer thread, and handleMessage runs on
                                // the handler's thread.
                                timerCount++;
                                timerHandler.sendMessage(msg);
                            }
                        };
                        // The first tick comes 3000 ms after scheduling and the rest follow every
                        // 10000 ms.
                        timer.schedule(timerTask, 3000, 10000);


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {
                System.out.println("-------------------error---------------------");
                // A network failure on the first report gives code 3, and no retry timer is
                // started.
                IAPOnlineTencent.payResult(3, "send to server on error");
            }
        });

    }

    /**
     * Asks the server for the account balance and compares it with the coin amount. If the balance
     * covers the cost, a dialog offers to buy with it, and confirming calls sendPaymentResult. A
     * balance of exactly 0 goes straight to a recharge of the full amount. Any other balance
     * offers to recharge the difference. For example, a cost of 120 and a balance of 50 recharge
     * 70. Declining either dialog gives code 2.
     */
    public static void getTencentBalance() {
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                IAPWrapper.sendPaymentToServer(mContext, getBalanceInfoToRSDKServer(), false, new SdkHttpListener() {
                    @Override
                    public void onResponse(String result) {
                        System.out.println("checkBanlanceResponse==>" + result);
                        try {
                            JSONObject checkBalanceResponse = new JSONObject(result);
                            if (checkBalanceResponse.getString("status").equals("ok")) {
                                final int tencentBalance = checkBalanceResponse.getJSONObject("data").getInt("balance");
                                PluginWrapper.runOnMainThread(new Runnable() {
                                    public void run() {
                                        if (tencentBalance >= Integer.parseInt(mGameCoinNum)) {
                                            // The dialog style is looked up by name. If that style
                                            // is absent, getIdentifier returns 0 and the builder
                                            // falls back to the default alert dialog theme.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, mContext.getResources().getIdentifier("MyAppDialogheme", "style", mContext.getPackageName()));
                                            builder.setMessage("您的腾讯账户余额为" + tencentBalance + "，可以直接使用账户余额购买此商品。");
                                            builder.setPositiveButton("马上购买", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                    paramDialogInterface.dismiss();
                                                    sendPaymentResult();
                                                }
                                            });
                                            builder.setNegativeButton("暂不购买", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                    paramDialogInterface.dismiss();
                                                    IAPOnlineTencent.payResult(2, "payment fail");
                                                }

                                            });
                                            builder.show();
                                        } else if (tencentBalance == 0) {
                                            addPayment(mZoneId, mGameCoinNum, false);
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, mContext.getResources().getIdentifier("MyAppDialogheme", "style", mContext.getPackageName()));
                                            builder.setMessage("您的腾讯账户余额为" + tencentBalance + "，购买此商品还需充值" + (Integer.parseInt(mGameCoinNum) - tencentBalance) + "。");
                                            builder.setPositiveButton("先去充值", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                    paramDialogInterface.dismiss();
                                                    addPayment(mZoneId, "" + (Integer.parseInt(mGameCoinNum) - tencentBalance), false);
                                                }
                                            });
                                            builder.setNegativeButton("暂不充值", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                    paramDialogInterface.dismiss();
                                                    IAPOnlineTencent.payResult(2, "payment fail");
                                                }

                                            });
                                            builder.show();
                                        }
                                    }
                                });


                            } else {
                                // Any status other than "ok" logs the user out of YSDK before the
                                // error details are read. A ret of 1018 is treated as an expired
                                // login and reported as user action 15. Other rets show the error
                                // code in a toast. Both paths end with code 1.
                                YSDKApi.logout();
                                // getJSONObject and getInt throw when "msg", "ret" or "err_code"
                                // is missing. The catch below then handles it.
                                JSONObject failmsg = checkBalanceResponse.getJSONObject("msg");
                                int failret = failmsg.getInt("ret");
                                String errorcode = failmsg.getString("err_code");
                                if (1018 == failret) {
                                    UserTencent.actionResult(15, "err_code:" + failmsg.getString("err_code"));
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    UserTencent.actionResult(15, "err_code:" + failmsg.getString("err_code"));

                                } else {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, "查询余额信息失败，请稍后重试,error code :" + errorcode, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                IAPOnlineTencent.payResult(1, "getbalance fail");
                            }
                        } catch (Exception ex) {
                            YSDKApi.logout();
                            ex.printStackTrace();
                            UserTencent.actionResult(15, "err_code");
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                                }
                            });
                            UserTencent.actionResult(15, "Err_code:Json Exception");
                            IAPOnlineTencent.payResult(1, "getbalance fail");
                        }
                    }

                    @Override
                    public void onError() {
                        // A network failure here is only printed, and this branch reports no pay
                        // result.
                        System.out.println("-------------------error---------------------");
                    }
                });
            }
        });
    }

    /**
     * Builds the body for the balance check. It has the same keys as the payment report except for
     * the URL, the order id and the sub-channel. Hashtable.put throws NullPointerException on a
     * null value, so every token and stored field must be set before this is called.
     */
    private static Hashtable<String, String> getBalanceInfoToRSDKServer() {

        Hashtable<String, String> container = new Hashtable<String, String>();
        container.put("server_url", TencentWrapper.mTcChenkBalance);
        container.put("openid", TencentWrapper.r_pid);
        container.put("openkey", TencentWrapper.r_token);
        container.put("pay_token", TencentWrapper.mPayToken);
        container.put("pf", TencentWrapper.mPf);
        container.put("pfkey", TencentWrapper.mPfKey);
        container.put("plat", TencentWrapper._Platform);
        container.put("gamecoin_num", mGameCoinNum);
        container.put("rate", TencentWrapper.getTcRate() + "");
        container.put("zoneid", mZoneId);
        container.put("roleid", mRoleId);
        container.put("sanboxflag", TencentWrapper.mTcEnvironment);
        return container;

    }

    private static Hashtable<String, String> getPaymentInfoToRSDKServer() {

        Hashtable<String, String> container = new Hashtable<String, String>();
        // Uses the notify URL configured for this SDK's server name. A null mOrderId or token
        // makes the puts below throw NullPointerException.
        container.put("server_url", Wrapper.getSDKParm_r_nofify_url(TencentWrapper.getSDKServerName()));
        container.put("openid", TencentWrapper.r_pid);
        container.put("openkey", TencentWrapper.r_token);
        container.put("pay_token", TencentWrapper.mPayToken);
        container.put("rayorderid", mOrderId);
        container.put("pf", TencentWrapper.mPf);
        container.put("pfkey", TencentWrapper.mPfKey);
        container.put("plat", TencentWrapper._Platform);
        container.put("gamecoin_num", mGameCoinNum);
        container.put("rate", TencentWrapper.getTcRate() + "");
        container.put("zoneid", mZoneId);
        container.put("roleid", mRoleId);
        container.put("sanboxflag", TencentWrapper.mTcEnvironment);
        // A sub-channel is added only when it is neither null nor empty.
        if (!(TencentWrapper.subChannel == null || "".equals(TencentWrapper.subChannel))) {
            container.put("sub_channel", TencentWrapper.subChannel);
        }
        // only the keys are printed, the values include login and pay tokens
        System.out.println("____________" + container.keySet().toString() + "_________________");
        return container;

    }

    @Override
    public void setDebugMode(boolean debugOrNot) {
        // Only LogD is affected. Errors are logged either way.
        bDebug = debugOrNot;

    }


    /**
     * Reads the integer meta-data "rsdk_sub_channel" from the manifest as a decimal string. A
     * missing key reads as 0 and gives "0". A package that cannot be found gives "".
     */
    private static String getSubChannelFromManifest(Context pContext) {
        String subChannel = "";

        try {
            ApplicationInfo appInfo = pContext.getPackageManager().getApplicationInfo(
                    pContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            subChannel = bundle.getInt("rsdk_sub_channel") + "";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return subChannel;
    }


}
