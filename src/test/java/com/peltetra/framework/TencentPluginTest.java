/*
 * Tests what the Tencent plugins share and how PluginWrapper fans out activity calls. It checks
 * that one SDK init is reported to both listeners and that a second game activity is closed
 * silently. It also checks the plugin's fixed facts, and that an init started from another looper
 * thread only completes once the main looper runs. The last cases cover logout and accountSwitch
 * clearing the login, and every forwarded lifecycle call reaching a registered callback in order.
 */
package com.peltetra.framework;

import static com.pridevio.ssqy.TestSupport.payResults;
import static com.pridevio.ssqy.TestSupport.userResults;
import static com.pridevio.ssqy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pridevio.ssqy.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TencentPluginTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = TestSupport.startGame();
    }

    @Test
    public void creatingThePluginsInitialisesTheSdkOnce() {
        UserTencent user = new UserTencent(activity);
        new IAPOnlineTencent(activity);
        waitFor(() -> userResults.size() == 1 && payResults.size() == 1);
        assertEquals("0:SDK INIT Success", userResults.get(0));
        // The same init message reaches the user listener as code 0 and the pay listener as code
        // 5.
        assertEquals("5:SDK INIT Success", payResults.get(0));
        assertTrue(TencentWrapper.isInited());
        assertEquals("release", TencentWrapper.mTcEnvironment);
        // This rate of 10 coins per unit of price is what the pay tests rely on: a price of 1
        // needs 10 coins.
        assertEquals(10, TencentWrapper.getTcRate());

        // a second game activity is a duplicate launch: it is closed and nobody is told
        Activity duplicate = Robolectric.buildActivity(Activity.class).setup().get();
        new UserTencent(duplicate);
        waitFor(duplicate::isFinishing);
        // Still one user result: the duplicate launch reported nothing, and only the duplicate is
        // finishing.
        assertEquals(1, userResults.size());
        assertFalse(activity.isFinishing());

        assertEquals("100551", user.getPluginId());
        assertEquals("2.0.1", user.getPluginVersion());
        assertEquals("1.3.6", user.getSDKVersion());
        // Support is looked up by function name: accountSwitch is supported, payForProduct is not.
        assertTrue(user.isSupportFunction("accountSwitch"));
        assertFalse(user.isSupportFunction("payForProduct"));
    }

    @Test
    public void loginBeforeInitIsRefused() throws Exception {
        // made on another looper thread, the plugin's init waits for the main looper
        UserTencent[] user = new UserTencent[1];
        // The thread prepares its own looper before creating the plugin. join() makes sure
        // construction has finished, and the main looper has not been idled yet at that point.
        Thread game = new Thread(() -> {
            android.os.Looper.prepare();
            user[0] = new UserTencent(activity);
        });
        game.start();
        game.join();
        // The login comes before the main looper has run the init, so it is refused synchronously.
        // The init success only follows once waitFor lets the looper run.
        user[0].login();
        assertEquals(Arrays.asList("1:inited fail!"), userResults);
        waitFor(() -> userResults.size() == 2);
        assertEquals("0:SDK INIT Success", userResults.get(1));
    }

    @Test
    public void logoutAndAccountSwitchClearTheLogin() {
        UserTencent user = new UserTencent(activity);
        waitFor(() -> userResults.size() == 1);
        // Forces the logged-in state without a real login, so that logout's clearing of it can be
        // seen.
        TencentWrapper.setIsLogined(true);
        user.logout();
        assertFalse(user.isLogined());
        TencentWrapper.setIsLogined(true);
        TencentWrapper.loginToGameFlag = true;
        user.accountSwitch();
        assertFalse(user.isLogined());
        assertFalse(TencentWrapper.loginToGameFlag);
        waitFor(() -> userResults.size() == 3);
        // Logout reports code 7 and accountSwitch code 15, after the init result.
        assertEquals(Arrays.asList("0:SDK INIT Success", "7:logout success", "15:accountSwitch success"), userResults);
    }

    @Test
    public void activityCallsReachEveryRegisteredCallback() {
        List<String> calls = new ArrayList<>();
        new UserTencent(activity);
        new IAPOnlineWxzfbmerge(activity);
        // Registered after two plugins are created; the list records the order in which each
        // forwarded call arrives.
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            public void onCreate(Bundle state) { calls.add("create"); }
            public void onStart() { calls.add("start"); }
            public void onRestart() { calls.add("restart"); }
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
            public void onWindowFocusChanged(boolean hasFocus) { calls.add("focus " + hasFocus); }
            public void onBackPressed() { calls.add("back"); }
            public void onConfigurationChanged(Configuration config) { calls.add("config"); }
            public void onSaveInstanceState(Bundle state) { calls.add("save"); }
            public void onActivityResult(int request, int result, Intent data) { calls.add("result " + request); }
            public void onNewIntent(Intent intent) { calls.add("intent"); }
        });
        PluginWrapper.onCreate(null);
        PluginWrapper.onStart();
        PluginWrapper.onRestart();
        PluginWrapper.onResume();
        PluginWrapper.onPause();
        PluginWrapper.onStop();
        PluginWrapper.onDestroy();
        PluginWrapper.onWindowFocusChanged(true);
        PluginWrapper.onBackPressed();
        PluginWrapper.onConfigurationChanged(new Configuration());
        PluginWrapper.onSaveInstanceState(new Bundle());
        PluginWrapper.onNewIntent(new Intent());
        // 1212 is the request code the web-pay plugin opens its pay page with, as WebPayTest
        // checks, so this result reaches that plugin.
        PluginWrapper.onActivityResult(1212, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("create", "start", "restart", "resume", "pause", "stop", "destroy", "focus true",
                "back", "config", "save", "intent", "result 1212"), calls);
        // the web-pay plugin reports the closed pay page to the game
        waitFor(() -> payResults.contains("0:success"));
        assertEquals(Arrays.asList("5:", "0:success"), payResults);
    }
}
