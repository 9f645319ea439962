package com.peltetra.framework.java;

/**
 * The game's listener for the results of a user or pay plugin.
 */
public interface RSDKListener {
    /**
     * IAPWrapper and UserWrapper each hold their own instance.
     */
    void onCallBack(int code, String msg);
}
