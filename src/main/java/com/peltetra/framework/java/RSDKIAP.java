package com.peltetra.framework.java;

import com.peltetra.framework.IAPWrapper;
import com.peltetra.framework.InterfaceIAP;

import java.util.Hashtable;

/**
 * The game's pay call: one payment at a time.
 */
public class RSDKIAP {
    // the game is told this while a payment runs
    public static final int PAY_NOW_PAYING = 7;
    private static RSDKIAP sInstance;
    private boolean mPaying = false;

    public static RSDKIAP getInstance() {
        if (sInstance == null) {
            sInstance = new RSDKIAP();
        }
        return sInstance;
    }

    public void payForProduct(InterfaceIAP plugin, Hashtable<String, String> info) {
        // A second call while paying is refused with code 7 and never reaches a plugin.
        if (mPaying) {
            IAPWrapper.notifyListener(PAY_NOW_PAYING, "now paying");
            return;
        }
        // Cleared by IAPWrapper.onPayResult via resetPayState; until then every new payment is
        // refused.
        mPaying = true;
        plugin.payForProduct(info);
    }

    public void resetPayState() {
        mPaying = false;
    }
}
