/*
 * Runs ToolActivity's device, time, asset and config helpers inside an activity built by
 * TestSupport.startGame. startGame clears the cached config and the other shared statics before
 * each test. Device facts are checked against Build, the display metrics and Robolectric shadow
 * services whose values the test sets first. The config tests show the lookup order: the external
 * app folder first, then the internal data folder, then the assets. They also show that the config
 * is read once and then cached in _config.
 */
package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.pridevio.ssqy.TestSupport;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh game for each test, so no cached config or listener from an earlier test carries
        // over.
        activity = TestSupport.startGame();
    }

    @Test
    public void deviceAndAppFacts() {
        assertEquals("35", ToolActivity.GetAndroidVersion());
        assertEquals(Build.VERSION.RELEASE, ToolActivity.GetAndroidVersion2());
        assertEquals(Build.MODEL, ToolActivity.GetPlatformVersion());
        assertEquals(Build.BRAND, ToolActivity.GetCompany());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ToolActivity.GetScreenSizeWidth(activity));
        // The height and the ROM figures are only checked to be plausible, not matched to exact
        // numbers.
        assertTrue(ToolActivity.GetScreenSizeHight(activity) > 0);
        assertTrue(ToolActivity.GetROMFreeSpace() <= ToolActivity.GetROMTotalSpace());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1000;
        memory.totalMem = 4000;
        // Memory is set on the shadow ActivityManager. The 1000 and 4000 then come back unchanged
        // from the two RAM getters.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(1000, ToolActivity.GetRAMFreeSpace());
        assertEquals(4000, ToolActivity.GetRAMTotalSpace());

        assertNotNull(ToolActivity.getCpuName());
        // The phone-state permission is granted before the device id is read, because reading the
        // device id needs it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", ToolActivity.GetIMEI());
        assertEquals(1, ToolActivity.GetVersionCode());
    }

    @Test
    public void formatsTimeAndDate() {
        Time time = new Time();
        // Time.set takes second, minute, hour, day of month, month and year. The month is counted
        // from zero.
        time.set(3, 5, 9, 5, 0, 2026);
        assertEquals("09:05:03", ToolActivity.FormaTime(time));
        // Month 0 prints as "01", so FormatDate adds one to the month, and one-digit fields are
        // padded to two digits.
        assertEquals("2026-01-05", ToolActivity.FormatDate(time));
        time.set(0, 0, 12, 25, 11, 2026);
        // Month 11 prints as "12", the other end of the range.
        assertEquals("2026-12-25", ToolActivity.FormatDate(time));
    }

    @Test
    public void assetChecksAndLengths() {
        // The expected length comes from the asset file in the source tree, relative to the
        // working folder, so the test follows whatever that file holds.
        long length = new File("src/main/assets/ysdkconf.ini").length();
        assertTrue(ToolActivity.CheckOpenAssetFile("ysdkconf.ini"));
        assertFalse(ToolActivity.CheckOpenAssetFile("missing.txt"));
        assertEquals(length, ToolActivity.GetAssetFileLength(activity, "ysdkconf.ini"));
        // Both overloads, with and without a context, give the same length, and both give -1 for a
        // missing asset.
        assertEquals(length, ToolActivity.GetAssetFileLength("ysdkconf.ini"));
        assertEquals(-1, ToolActivity.GetAssetFileLength(activity, "missing.txt"));
        assertEquals(-1, ToolActivity.GetAssetFileLength("missing.txt"));
    }

    @Test
    public void appConfigFromAssetsWithDefaults() {
        assertEquals("tencent", ToolActivity.GetAppConfig(activity, "channel", "x"));
        // The key "# AppConfig", written like a comment line, falls back to the default just as an
        // absent key does.
        assertEquals("x", ToolActivity.GetAppConfig(activity, "# AppConfig", "x"));
        assertEquals("x", ToolActivity.GetAppConfig(activity, "missing", "x"));
    }

    @Test
    public void appConfigExternalBeforeInternalBeforeAssets() throws Exception {
        // AppConfig.json goes in the parent of the files folder, which is the app's data folder.
        File internal = new File(activity.getFilesDir().getParentFile(), "AppConfig.json");
        // "#mode:skipped" is ignored, so mode reads "inner". The server value keeps its own
        // colons, so only the first colon divides the key from the value.
        write(internal, "channel:internal\n#mode:skipped\nmode:inner\nserver:https://host:8080/x\n");
        assertEquals("internal", ToolActivity.GetAppConfig(activity, "channel", "x"));
        assertEquals("https://host:8080/x", ToolActivity.GetAppConfig(activity, "server", "x"));
        assertEquals("inner", ToolActivity.GetAppConfig(activity, "mode", "x"));

        // The config is cached after its first read, so the cache is cleared here for the external
        // file to be read.
        TestSupport.setStatic(ToolActivity.class, "_config", null);
        // The external file sits in the parent of the external files folder, because "/files" is
        // cut from that path.
        File external = new File(activity.getExternalFilesDir("").toString().replaceAll("/files", "") + "/AppConfig.json");
        write(external, "channel:external\n");
        // External wins even though the internal file still says "internal".
        assertEquals("external", ToolActivity.GetAppConfig(activity, "channel", "x"));
        // read once: a later change of the file is not seen
        write(external, "channel:changed\n");
        assertEquals("external", ToolActivity.GetAppConfig(activity, "channel", "x"));
    }

    /**
     * Creates any missing folders and overwrites the file.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
