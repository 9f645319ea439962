package com.peltetra.framework;

import static com.pridevio.ssqy.TestSupport.payResults;
import static com.pridevio.ssqy.TestSupport.server;
import static com.pridevio.ssqy.TestSupport.tapPopup;
import static com.pridevio.ssqy.TestSupport.userResults;
import static com.pridevio.ssqy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.peltetra.framework.java.RSDKIAP;
import com.pridevio.ssqy.TestSupport;
import com.tencent.ysdk.api.YSDKApi;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TencentPayTest {
    private UserTencent user;
    private IAPOnlineTencent iap;

    @Before
    public void setUp() {
        android.app.Activity activity = TestSupport.startGame();
        user = new UserTencent(activity);
        iap = new IAPOnlineTencent(activity);
        waitFor(() -> userResults.size() == 1 && payResults.size() == 1);
        userResults.clear();
        payResults.clear();
    }

    /**
     * Fields are listed as alternating key and value, and the loop steps by 2 to pair them. The
     * price is 1, which at the rate of 10 costs 10 coins.
     */
    public static Hashtable<String, String> product() {
        Hashtable<String, String> info = new Hashtable<>();
        String[] fields = {"Product_Id", "p6", "Product_Name", "60 gems", "Product_Price", "1", "Product_Count", "1",
                "Role_Id", "r9", "Role_Name", "Li", "Server_Id", "3", "Product_Type", "gem", "Coin_Num", "60"};
        for (int i = 0; i < fields.length; i += 2) {
            info.put(fields[i], fields[i + 1]);
        }
        return info;
    }

    private void login() {
        user.login();
        tapPopup(0);
        waitFor(() -> userResults.size() == 1);
    }

    private AlertDialog balanceDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void notLoggedInLogsInThenAnUnpaidRechargeCancels() {
        // Paying before login reports "2:UserNotLogin" at once and opens the chooser. Picking QQ
        // lets the payment go on, and since nothing was recharged it ends in a cancel.
        RSDKIAP.getInstance().payForProduct(iap, product());
        assertEquals(Arrays.asList("2:UserNotLogin"), payResults);
        tapPopup(0);
        waitFor(() -> payResults.size() == 2);
        assertEquals("2:PAYSTATE_PAYCANCEL", payResults.get(1));
        String order = server.lastBody("/pay/order");
        // The order is posted with the price as 1.0, and the balance check asks for 10 coins, the
        // price of 1 times the rate of 10.
        assertTrue(order, order.contains("price=1.0") && order.contains("user_id=" + TencentLoginTest.openId()));
        assertTrue(server.lastBody("/tencent/balance").contains("gamecoin_num=10"));
    }

    @Test
    public void incompleteProductInfo() {
        login();
        Hashtable<String, String> info = product();
        // Without Role_Name the product is rejected at once with code 4.
        info.remove("Role_Name");
        iap.payForProduct(info);
        assertEquals(Arrays.asList("4:PRODUCTIONINFOR_INCOMPLETE"), payResults);
    }

    @Test
    public void enoughBalanceBuysWithIt() {
        // A balance of 25 covers the 10 coins, so the dialog shows the balance. Confirming buys
        // with it, and the notify carries the framework's order id.
        server.setBalance(25);
        login();
        iap.payForProduct(product());
        AlertDialog dialog = balanceDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("余额为25"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> payResults.size() == 1);
        assertEquals("0:success", payResults.get(0));
        assertTrue(server.lastBody("/tencent/notify").contains("rayorderid=" + iap.getOrderId()));
    }

    @Test
    public void someBalanceTopsUpTheDifference() {
        // A balance of 4 leaves 10 − 4 = 6 to top up. The recharge and the server's paid answer
        // are both set before confirming, so the purchase ends in success.
        server.setBalance(4);
        login();
        iap.payForProduct(product());
        AlertDialog dialog = balanceDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("还需充值6"));
        YSDKApi.setRechargePaid(true);
        server.setTencentPaid(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> payResults.size() == 1);
        assertEquals("0:success", payResults.get(0));
    }

    @Test
    public void aNotifyThatIsNotOkPollsAgain() {
        // The recharge is paid but the server is not yet marked paid, so the first notify is not
        // ok. Marking it paid afterwards lets a later poll succeed.
        YSDKApi.setRechargePaid(true);
        login();
        iap.payForProduct(product());
        // the first notify is not ok yet: the player is asked to stay online while it polls
        waitFor(() -> "正在为您发放道具，请保持在线至少3分钟哦".equals(ShadowToast.getTextOfLatestToast()));
        server.setTencentPaid(true);
        waitFor(() -> payResults.size() == 1);
        assertEquals("0:success", payResults.get(0));
    }

    @Test
    public void anUnreachableServerGives3() {
        login();
        // Stopping the server after login makes the order-id request fail, which gives code 3.
        server.stop();
        iap.payForProduct(product());
        waitFor(() -> payResults.size() == 1);
        assertEquals("3:get rsdk order id on error", payResults.get(0));
    }
}
