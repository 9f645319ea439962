package com.peltetra.framework;

import java.util.Hashtable;

/**
 * A pay plugin, as the game calls it.
 */
public interface InterfaceIAP {
    String getOrderId();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    /**
     * RSDKIAP calls this only when no other payment is running.
     */
    void payForProduct(Hashtable<String, String> cpInfo);

    void setDebugMode(boolean debug);
}
