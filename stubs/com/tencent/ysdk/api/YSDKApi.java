// Stand-in for Tencent YSDK (sign-in and billing are not rebuilt here): only the members the code
// calls. login signs the chosen platform in and tells the UserListener; getLoginRecord gives the
// last sign-in back; logout forgets it; recharge answers unpaid (cancelled) unless a test's own
// call sets it paid; the lifecycle and intent calls do nothing.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class YSDKApi {
    private static UserListener sUserListener;
    private static UserLoginRet sRecord;
    private static boolean sRechargePaid = false;

    /** For tests only: whether the next recharges are paid. */
    public static void setRechargePaid(boolean paid) {
        sRechargePaid = paid;
    }

    public static void setUserListener(UserListener listener) {
        sUserListener = listener;
    }

    public static void login(ePlatform platform) {
        sRecord = UserLoginRet.signIn(platform.val());
        if (sUserListener != null) {
            UserLoginRet ret = new UserLoginRet();
            ret.set(sRecord);
            sUserListener.OnLoginNotify(ret);
        }
    }

    /** Fills ret with the last sign-in and gives its platform, or 0 when there is none. */
    public static int getLoginRecord(UserLoginRet ret) {
        if (sRecord == null) {
            return ePlatform.None.val();
        }
        ret.set(sRecord);
        return sRecord.platform;
    }

    public static void logout() {
        sRecord = null;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        PayRet ret = new PayRet();
        ret.ret = 0;
        ret.payState = sRechargePaid ? 0 : 1;
        listener.OnPayNotify(ret);
    }

    public static void handleIntent(Intent intent) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
