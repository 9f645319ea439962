/*
 * Tests SqSharedPreUtil's storage of phone and role info. One test saves a role without calling
 * init and gets only defaults back. The other calls init, saves the phone info, then saves the
 * ROLE JSON under different _id event names. After each save it reads the role back as GameInfo,
 * as single values, and as userData JSON in both the full (0) and brief (1) forms.
 */
package com.dratalix.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.dratalix.sdk.bean.GameInfo;
import com.pridevio.ssqy.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqSharedPreUtilTest {
    /**
     * The %s slot takes the event name. Read back through GameInfo, createTime loses its time part
     * and levelTime loses its last three digits, so "1765000000123" becomes "1765000000".
     */
    private static final String ROLE = "{\"_id\":\"%s\",\"roleId\":\"r9\",\"roleName\":\"Li\",\"roleLevel\":\"12\","
            + "\"zoneId\":\"3\",\"zoneName\":\"S3\",\"vip\":\"2\",\"partyName\":\"P\",\"balance\":\"50\","
            + "\"createTime\":\"2026-12-01 10:00:00\",\"levelTime\":\"1765000000123\"}";
    private Activity activity;

    @Before
    public void setUp() {
        activity = TestSupport.startGame();
    }

    @Test
    public void beforeInitTheDefaultsAnswer() {
        // Nothing has been initialised yet, so this save leaves no trace: the role id reads "0",
        // the lookup returns its default, and both userData and GameInfo are null. The brand still
        // comes straight from Build.
        SqSharedPreUtil.saveUserInfo(String.format(ROLE, "createRole"));
        assertEquals(Build.MANUFACTURER, SqSharedPreUtil.getPhoneBrand());
        assertEquals("0", SqSharedPreUtil.getRoleId());
        assertEquals("d", SqSharedPreUtil.getStringValue("roleName", "d"));
        assertNull(SqSharedPreUtil.getUserData(0));
        assertNull(SqSharedPreUtil.getUserInfo());
    }

    @Test
    public void savesPhoneAndRoleInfo() throws Exception {
        SqSharedPreUtil.init(activity);
        SqSharedPreUtil.savePhoneInfo(activity);
        assertEquals(Build.MODEL, SqSharedPreUtil.getPhoneModel());
        assertEquals(Build.VERSION.SDK_INT, SqSharedPreUtil.getPhoneSdkInit());
        String randomId = SqSharedPreUtil.getPhoneRandomId(activity);
        // The random id is 32 characters long, and SqTool.getRandomId returns the same value.
        assertEquals(32, randomId.length());
        assertEquals(randomId, SqTool.getRandomId(activity));

        SqSharedPreUtil.saveUserInfo(String.format(ROLE, "createRole"));
        GameInfo info = SqSharedPreUtil.getUserInfo();
        assertTrue(info.isCreate());
        assertFalse(info.isLevelUp());
        assertEquals("2026-12-01", info.getCreateTime());
        assertEquals("1765000000", info.getLevelTime());
        assertEquals("r9", SqSharedPreUtil.getRoleId());
        assertEquals("Li", SqSharedPreUtil.getStringValue("roleName", ""));

        // The event name becomes a numeric _id in userData: createRole gives 1, levelUp gives 2,
        // and enterServer gives 0, as the later asserts check.
        JSONObject full = new JSONObject(SqSharedPreUtil.getUserData(0));
        assertEquals(1, full.getInt("_id"));
        assertEquals("50", full.getString("balance"));
        // The brief form keeps fields such as roleLevel but leaves out roleId.
        JSONObject brief = new JSONObject(SqSharedPreUtil.getUserData(1));
        assertEquals("12", brief.getString("roleLevel"));
        assertFalse(brief.has("roleId"));

        SqSharedPreUtil.saveUserInfo(String.format(ROLE, "levelUp"));
        assertEquals(2, new JSONObject(SqSharedPreUtil.getUserData(0)).getInt("_id"));
        assertTrue(SqSharedPreUtil.getUserInfo().isLevelUp());
        SqSharedPreUtil.saveUserInfo(String.format(ROLE, "enterServer"));
        assertEquals(0, new JSONObject(SqSharedPreUtil.getUserData(0)).getInt("_id"));
        assertTrue(SqSharedPreUtil.getUserInfo().isEnterSever());
    }
}
