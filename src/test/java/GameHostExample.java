/*
 * Drives the framework from the game's side under Robolectric and prints every result it gets. It
 * builds a GameActivity that forwards its lifecycle calls to PluginWrapper, points
 * UnityPlayer.currentActivity at that activity, and starts a StandInServer. The user and pay
 * listeners both print through one shared counter. Each stage waits until the counter reaches a
 * running total before the next stage starts. The stages run in order: creating the plugins, two
 * reflection calls, a QQ login through the popup, a Tencent-coin purchase confirmed in the balance
 * dialog, then the second SDK's init and login.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.dratalix.sdk.impl.LoginImpl;
import com.dratalix.sdk.inter.SqHttpCallBackListener;
import com.dratalix.sdk.tools.SqRequest;
import com.dratalix.sdk.tools.SqSharedPreUtil;
import com.peltetra.framework.IAPOnlineTencent;
import com.peltetra.framework.IAPOnlineWxzfbmerge;
import com.peltetra.framework.IAPWrapper;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.TencentPayTest;
import com.peltetra.framework.UserTencent;
import com.peltetra.framework.UserWrapper;
import com.peltetra.framework.java.RSDKIAP;
import com.pridevio.game.ReflectionHelper;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The start: plays the game's part (the Unity side) against the framework, printing each result. */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    /** The game's activity: hands its calls to the framework, as the Unity activity does. */
    public static class GameActivity extends Activity {
        @Override protected void onCreate(Bundle state) { super.onCreate(state); PluginWrapper.onCreate(state); }
        @Override protected void onStart() { super.onStart(); PluginWrapper.onStart(); }
        @Override protected void onRestart() { super.onRestart(); PluginWrapper.onRestart(); }
        @Override protected void onResume() { super.onResume(); PluginWrapper.onResume(); }
        @Override protected void onPause() { super.onPause(); PluginWrapper.onPause(); }
        @Override protected void onStop() { super.onStop(); PluginWrapper.onStop(); }
        @Override protected void onDestroy() { super.onDestroy(); PluginWrapper.onDestroy(); }
        @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); PluginWrapper.onNewIntent(intent); }
        @Override protected void onActivityResult(int request, int result, Intent data) {
            super.onActivityResult(request, result, data);
            PluginWrapper.onActivityResult(request, result, data);
        }
    }

    /**
     * Counts every printed line, listener results and direct prints alike, and every await
     * compares it against a running total. Adding or removing a print therefore shifts every later
     * expected count.
     */
    private final AtomicInteger results = new AtomicInteger();

    private void print(String what, Object result) {
        System.out.println("[game] " + what + " -> " + result);
        results.incrementAndGet();
    }

    /** Lets the main thread run until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 2000 rounds of draining the main looper and sleeping 5 ms, roughly ten
        // seconds plus idle time. A timeout returns silently, so a condition that never holds
        // shows up as missing or out-of-order output further on, not here.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start and resume, so PluginWrapper receives
        // those forwarded calls before PluginWrapper.init runs on the next lines.
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        PluginWrapper.init(activity);
        StandInServer server = new StandInServer();
        server.useAsProxy();
        UserWrapper.setListener((code, msg) -> print("user result", code + " " + msg));
        IAPWrapper.setListener((code, msg) -> print("pay result", code + " " + msg));
        UserTencent user = new UserTencent(activity);
        IAPOnlineTencent tencentPay = new IAPOnlineTencent(activity);
        new IAPOnlineWxzfbmerge(activity);
        // Each of the three plugins created above reports one init result through a listener,
        // which brings the count to 3.
        await(() -> results.get() == 3);

        // Each direct print also counts: after these two reflection calls the total is 5, so the
        // login below is awaited at 6.
        print("ToolActivity.GetAndroidVersion", ReflectionHelper.Execute("com.pridevio.game.ToolActivity", "GetAndroidVersion", ""));
        print("ToolActivity.GetAssetFileLength", ReflectionHelper.Execute("com.pridevio.game.ToolActivity", "GetAssetFileLength", "AppConfig.json"));

        System.out.println("[game] login: the player chooses QQ");
        user.login();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        await(() -> results.get() == 6);
        print("user id", user.getUserIDWithPrefix());

        System.out.println("[game] pay: the player has 100 Tencent coins and buys with them");
        // With a price of 1 and a coin rate of 10, the product costs 10 coins, so a balance of 100
        // covers it and the balance dialog offers to pay from it.
        server.setBalance(100);
        RSDKIAP.getInstance().payForProduct(tencentPay, TencentPayTest.product());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        print("balance dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Confirming the dialog yields the pay result, which is the ninth counted line after the
        // dialog message at 8.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> results.get() == 9);

        // The second SDK needs its preferences initialised and the phone info saved before
        // SqRequest.init, as SqRequestTest does too.
        SqSharedPreUtil.init(activity);
        SqSharedPreUtil.savePhoneInfo(activity);
        SqHttpCallBackListener sqListener = new SqHttpCallBackListener() {
            public void onSuccess(String result) { print("second SDK answer", result); }
            public void onFailure(String msg) { print("second SDK failure", msg); }
        };
        SqRequest.init(activity, null, sqListener);
        // Init and login each answer the listener once, so the totals reach 10 and then 11.
        await(() -> results.get() == 10);
        LoginImpl.login(activity, null, sqListener);
        await(() -> results.get() == 11);
        server.stop();
    }
}
