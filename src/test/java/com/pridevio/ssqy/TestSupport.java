/*
 * startGame resets the statics of the wrapper and SDK classes by reflection. It then puts a new
 * StandInServer in place as the HTTPS proxy, builds a Robolectric activity, makes it Unity's
 * current activity, and runs PluginWrapper.init on it. Finally it registers listeners that record
 * each user and pay result as "code:msg". The resets come before init, so the framework starts
 * from a clean state. Tests then drive a flow, call waitFor to run the main looper until a
 * recorded result appears, and call tapPopup to click inside the last popup.
 */
package com.pridevio.ssqy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.dratalix.sdk.tools.SqSharedPreUtil;
import com.peltetra.framework.IAPWrapper;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.TencentWrapper;
import com.peltetra.framework.UserWrapper;
import com.peltetra.framework.WxzfbmergeWrapper;
import com.peltetra.framework.java.RSDKIAP;
import com.pridevio.game.ToolActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A fresh game for each test: the statics a test left behind cleared, results recorded. */
public class TestSupport {
    /**
     * Filled by the listeners set in startGame and emptied at each start. waitFor prints both
     * lists when it times out.
     */
    public static final List<String> userResults = new ArrayList<>();
    public static final List<String> payResults = new ArrayList<>();
    /**
     * Kept static so the next startGame can stop the previous server before making a new one.
     */
    public static StandInServer server;

    /** Builds the game activity and joins the framework to it, as the game does. */
    public static Activity startGame() {
        // These statics go back to null or false before init, so state a former test left does not
        // carry over.
        setStatic(TencentWrapper.class, "mContext", null);
        setStatic(TencentWrapper.class, "sIsInited", false);
        setStatic(TencentWrapper.class, "sIsLogined", false);
        setStatic(TencentWrapper.class, "time", 5000);
        TencentWrapper.loginToGameFlag = false;
        setStatic(WxzfbmergeWrapper.class, "mInstance", null);
        setStatic(ToolActivity.class, "_config", null);
        setStatic(SqSharedPreUtil.class, "sharedPreferences", null);
        ((List<?>) getStatic(PluginWrapper.class, "sActivityCallbacks")).clear();
        RSDKIAP.getInstance().resetPayState();
        YSDKApi.logout();
        // The YSDK stub forgets its sign-in record, and its recharges answer cancelled again until
        // a test sets them paid.
        YSDKApi.setRechargePaid(false);
        if (server != null) {
            server.stop();
        }
        try {
            server = new StandInServer();
        } catch (java.io.IOException e) {
            // A server that cannot start, for example with a missing keystore, fails the test at
            // once.
            throw new AssertionError(e);
        }
        server.useAsProxy();
        userResults.clear();
        payResults.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        PluginWrapper.init(activity);
        UserWrapper.setListener((code, msg) -> userResults.add(code + ":" + msg));
        IAPWrapper.setListener((code, msg) -> payResults.add(code + ":" + msg));
        return activity;
    }

    /** Taps child i of the popup the game shows last. */
    public static void tapPopup(int i) {
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(i).performClick();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Queued main-looper tasks run before each check, so callbacks posted to the main
            // thread have had their turn.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; user " + userResults + ", pay " + payResults);
            }
            try {
                // The short sleep gives background threads time to make progress between passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones.
     * setAccessible lets private fields be written, and the null target works because the field is
     * static. Any reflection failure becomes an AssertionError.
     */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Uses the same lookup as setStatic, and returns the static's current value.
     */
    public static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
