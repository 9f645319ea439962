/*
 * Declares what the game may ask of a user plugin: login, logout and account switching, the login
 * state and user id queries, feature checks, debug mode, teardown and version reporting.
 */
package com.peltetra.framework;

/**
 * A user plugin, as the game calls it.
 */
public interface InterfaceUser {
    void login();

    void logout();

    void accountSwitch();

    boolean isLogined();

    String getUserID();

    String getUserIDWithPrefix();

    String getUserIDPrefix();

    String getLoginUserType();

    boolean isSupportFunction(String methodName);

    void setGameUserInfo(GameUserInfo gameUserInfo);

    void setDebugMode(boolean debug);

    void destroy();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();
}
