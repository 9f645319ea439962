// Stand-in for Tencent YSDK (sign-in is not rebuilt here): one sign-in record.
package com.tencent.ysdk.module.user;

import java.util.UUID;

public class UserLoginRet {
    // 0 when the record is a usable sign-in
    public int flag = -1;
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    private String accessToken = "";
    private String refreshToken = "";
    private String payToken = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getPayToken() {
        return payToken;
    }

    /** A new sign-in on the given platform, with fresh ids and tokens. */
    public static UserLoginRet signIn(int platform) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.platform = platform;
        ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        ret.pf = platform == 1 ? "desktop_m_qq" : "desktop_m_wx";
        ret.pf_key = UUID.randomUUID().toString();
        ret.accessToken = UUID.randomUUID().toString();
        ret.refreshToken = UUID.randomUUID().toString();
        ret.payToken = UUID.randomUUID().toString();
        return ret;
    }

    /** Copies the given record into this one. */
    public void set(UserLoginRet from) {
        flag = from.flag;
        platform = from.platform;
        open_id = from.open_id;
        pf = from.pf;
        pf_key = from.pf_key;
        accessToken = from.accessToken;
        refreshToken = from.refreshToken;
        payToken = from.payToken;
    }
}
