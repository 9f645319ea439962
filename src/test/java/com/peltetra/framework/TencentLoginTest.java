package com.peltetra.framework;

import static com.pridevio.ssqy.TestSupport.server;
import static com.pridevio.ssqy.TestSupport.tapPopup;
import static com.pridevio.ssqy.TestSupport.userResults;
import static com.pridevio.ssqy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pridevio.ssqy.TestSupport;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TencentLoginTest {
    private UserTencent user;

    @Before
    public void setUp() {
        Activity activity = TestSupport.startGame();
        user = new UserTencent(activity);
        waitFor(() -> userResults.size() == 1);
        userResults.clear();
    }

    /**
     * The expected user id is whatever open_id YSDK holds in its current login record.
     */
    static String openId() {
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        return record.open_id;
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void choosingQqLogsIn() throws Exception {
        user.login();
        tapPopup(0);
        waitFor(() -> userResults.size() == 1);
        // substring(2) drops the "2:" code in front of the user-info JSON.
        JSONObject info = new JSONObject(userResults.get(0).substring(2));
        assertTrue(userResults.get(0).startsWith("2:"));
        assertEquals(openId(), info.getString("pid"));
        assertEquals(openId(), user.getUserID());
        assertEquals("tencent_" + openId(), user.getUserIDWithPrefix());
        assertEquals("1", user.getLoginUserType());
        assertTrue(user.isLogined());
        assertFalse(popup().isShowing());
        // Skips the body's first 11 characters and URL-decodes the rest into JSON. The login
        // choice arrives as r_customData.
        JSONObject posted = new JSONObject(URLDecoder.decode(server.lastBody("/user/login").substring(11), "UTF-8"));
        assertEquals("YSDK_QQ", posted.getString("r_customData"));
    }

    @Test
    public void dismissingTheChooserCancels() {
        user.login();
        popup().dismiss();
        // Dismissing the popup reports the cancel at once, with no waiting.
        assertEquals(Arrays.asList("6:login cancel"), userResults);
        assertFalse(user.isLogined());
    }

    @Test
    public void aRefusedLoginSignsOutOfYsdk() {
        server.setRefuseLogin(true);
        user.login();
        tapPopup(1);
        waitFor(() -> userResults.size() == 1);
        assertEquals("5:status fail and ysdk logout", userResults.get(0));
        assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
    }

    @Test
    public void aStoredSignInCountsDownThenLogsIn() {
        // The first login, through the second chooser entry, leaves a stored sign-in. That is what
        // makes the next login show a countdown instead of the chooser.
        user.login();
        tapPopup(1);
        waitFor(() -> userResults.size() == 1);
        String first = userResults.get(0);

        user.login();
        Button timer = (Button) ((ViewGroup) popup().getContentView()).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The label counts down by one each idled second. It reads 5 at once and 1 after 4 seconds
        // with no result yet. The fifth second logs in with the same result as the first login.
        assertEquals("5 切换账号", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("1 切换账号", timer.getText().toString());
        assertEquals(1, userResults.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> userResults.size() == 2);
        assertEquals(first, userResults.get(1));
        assertFalse(popup().isShowing());

        // tapping the countdown opens the chooser instead
        user.login();
        // Tapping the countdown replaces it with the chooser, whose first child is exactly a plain
        // Button (not a subclass). Tapping that child then logs in with code 2.
        tapPopup(0);
        assertTrue(((ViewGroup) popup().getContentView()).getChildAt(0).getClass() == Button.class);
        tapPopup(0);
        waitFor(() -> userResults.size() == 3);
        assertTrue(userResults.get(2).startsWith("2:"));
    }
}
