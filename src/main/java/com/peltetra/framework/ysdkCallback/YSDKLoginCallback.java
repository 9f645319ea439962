package com.peltetra.framework.ysdkCallback;

import android.app.Activity;

import com.peltetra.framework.ILoginCallback;
import com.peltetra.framework.TencentWrapper;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Told by YSDK how a login from the chooser went: a sign-in goes on to the game login.
 */
public class YSDKLoginCallback implements UserListener {
    private final Activity mActivity;
    private final ILoginCallback mCallback;

    public YSDKLoginCallback(Activity activity, ILoginCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // Flag 0 is a sign-in. Any other flag is reported as failure code 5, with the flag in the
        // message.
        if (ret.flag == 0) {
            TencentWrapper.loginYsdkAuto(mActivity, ret, mCallback);
        } else {
            mCallback.onFailed(5, "ysdk login fail, flag:" + ret.flag);
        }
    }
}
