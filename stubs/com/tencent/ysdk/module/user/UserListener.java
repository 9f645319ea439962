// Stand-in for Tencent YSDK (sign-in is not rebuilt here): told the outcome of a login.
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);
}
