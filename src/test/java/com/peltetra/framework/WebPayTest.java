/*
 * Tests the web-pay plugin IAPOnlineWxzfbmerge and its WebViewActivity pay page. Setup creates the
 * plugin and removes its "5:" init result. payPage() pays, checks the activity request the plugin
 * started, and builds the page from that intent. open() passes an address through the page's
 * WebViewClient and then pauses and resumes the page. After each open the tests wait for a new pay
 * result and read the last /webpay/query body. The cases cover a paid WeChat address, Alipay trade
 * numbers, the close image, one payment at a time, and the access token.
 */
package com.peltetra.framework;

import static com.pridevio.ssqy.TestSupport.payResults;
import static com.pridevio.ssqy.TestSupport.server;
import static com.pridevio.ssqy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.peltetra.framework.java.RSDKIAP;
import com.pridevio.ssqy.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    private Activity activity;
    private IAPOnlineWxzfbmerge iap;

    @Before
    public void setUp() {
        activity = TestSupport.startGame();
        iap = new IAPOnlineWxzfbmerge(activity);
        waitFor(() -> payResults.size() == 1);
        assertEquals("5:", payResults.remove(0));
    }

    /** Pays, and opens the pay page that the plugin asked for. */
    private ActivityController<WebViewActivity> payPage() {
        RSDKIAP.getInstance().payForProduct(iap, TencentPayTest.product());
        // The plugin starts the page asynchronously, so this waits until an activity request has
        // been recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1212, started.requestCode);
        Intent intent = started.intent;
        // Both the page address and the query address come from the plugin, and the page address
        // ends with the plugin's order id.
        assertEquals("https://rsdk-api.example/webpay/page?order=" + iap.getOrderId(), intent.getStringExtra("url"));
        assertEquals("https://rsdk-api.example/webpay/query", intent.getStringExtra("server_url"));
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        assertEquals(intent.getStringExtra("url"), shadowOf(webView(page)).getLastLoadedUrl());
        return page;
    }

    private static WebView webView(ActivityController<WebViewActivity> page) {
        // The page's views are found by resource name in the com.pridevio.ssqy package.
        return page.get().findViewById(page.get().getResources().getIdentifier("webView1", "id", "com.pridevio.ssqy"));
    }

    private static void open(ActivityController<WebViewActivity> page, String url) {
        // The client must return false for every address, so the WebView loads it itself. The
        // pause and resume that follow are what the later query waits rely on.
        assertFalse(shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), url));
        page.pause().resume();
    }

    @Test
    public void aPaidWechatPaymentSucceedsAndClosesThePage() {
        ActivityController<WebViewActivity> page = payPage();
        // T77 is marked paid before its address is opened. Opening it finishes the page with a
        // success, and the query goes out with pay_type guolianwx.
        server.markPaid("T77");
        open(page, "https://wx.tenpay.com/cgi-bin/h5pay?transid=T77");
        waitFor(() -> page.get().isFinishing());
        assertEquals(Arrays.asList("0:PAYRESULT_SUCCESS"), payResults);
        assertTrue(server.lastBody("/webpay/query").contains("pay_type=guolianwx"));
        // Destroying the page after the success adds no second result.
        page.destroy();
        assertEquals(1, payResults.size());
    }

    @Test
    public void alipayAddressesGiveTheTradeNumber() {
        ActivityController<WebViewActivity> page = payPage();
        // The trade number A55 comes from the out_trade_no query parameter. A55 is unpaid, so the
        // result is a cancel.
        open(page, "https://mclient.alipay.com/h5pay?out_trade_no=A55");
        waitFor(() -> payResults.size() == 1);
        assertEquals("2:PAYRESULT_CANCEL", payResults.get(0));
        assertTrue(server.lastBody("/webpay/query").contains("transid=A55"));
        // an address without the key's value, or an ordinary page, leaves the trade number as it is
        for (String other : Arrays.asList("https://mclient.alipay.com/h5pay/out_trade_no/A57", "https://www.example.com/help?page=2")) {
            int before = payResults.size();
            open(page, other);
            waitFor(() -> payResults.size() > before);
            assertTrue(server.lastBody("/webpay/query").contains("transid=A55"));
        }

        server.markPaid("A56");
        // Here out_trade_no sits inside URL-encoded JSON in biz_content. A56 is marked paid, so
        // this fourth result (1 + 2 + 1) is a success.
        open(page, "https://mclient.alipay.com/h5pay?biz_content=%7B%22out_trade_no%22%3A%22A56%22%7D");
        waitFor(() -> payResults.size() == 4);
        assertEquals("0:PAYRESULT_SUCCESS", payResults.get(3));
    }

    @Test
    public void theCloseImageCancelsAndEndsThePayment() {
        ActivityController<WebViewActivity> page = payPage();
        // one payment at a time: the game is told and the plugin is not asked again
        RSDKIAP.getInstance().payForProduct(iap, TencentPayTest.product());
        assertEquals(Arrays.asList("7:now paying"), payResults);
        payResults.clear();
        // A volume key does not close the page.
        page.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.get().isFinishing());
        // Tapping the close image finishes the page and reports one cancel, and destroying the
        // page adds nothing. The payment is over, so a new pay starts the page again.
        page.get().findViewById(page.get().getResources().getIdentifier("imageView1", "id", "com.pridevio.ssqy"))
                .performClick();
        assertTrue(page.get().isFinishing());
        assertEquals(Arrays.asList("2:PAYRESULT_CANCEL"), payResults);
        page.destroy();
        assertEquals(Arrays.asList("2:PAYRESULT_CANCEL"), payResults);
        RSDKIAP.getInstance().payForProduct(iap, TencentPayTest.product());
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void accessTokenFromTheFrameworkServer() {
        List<String> results = new ArrayList<>();
        ILoginCallback callback = new ILoginCallback() {
            public void onSuccessed(int code, String msg) { results.add(code + ":" + msg); }
            public void onFailed(int code, String msg) { results.add(code + ":" + msg); }
        };
        WxzfbmergeWrapper wrapper = WxzfbmergeWrapper.getInstance();
        // A reachable server answers code 2 with an empty pid and the wxzfbmerge_ prefix, and the
        // user id is then just that prefix. A refused login gives 5 "error", an unreachable server
        // gives 5 "onError", and the wrapper ends up not logged in.
        wrapper.getAccessToken(callback);
        waitFor(() -> results.size() == 1);
        assertEquals("2:{\"pid\":\"\",\"pid_prefix\":\"wxzfbmerge_\",\"user_type\":\"1\"}", results.get(0));
        assertEquals("wxzfbmerge_", wrapper.getUserIDWithPrefix());
        // The web-pay plugin reports plugin id 100601.
        assertEquals("100601", iap.getPluginId());

        server.setRefuseLogin(true);
        wrapper.getAccessToken(callback);
        waitFor(() -> results.size() == 2);
        assertEquals("5:getAccessToken error", results.get(1));
        server.stop();
        wrapper.getAccessToken(callback);
        waitFor(() -> results.size() == 3);
        assertEquals("5:getAccessToken onError", results.get(2));
        assertFalse(wrapper.isLogined());
    }
}
