package com.dratalix.sdk.tools;

import static com.pridevio.ssqy.TestSupport.server;
import static com.pridevio.ssqy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dratalix.sdk.SqSubSdk;
import com.dratalix.sdk.impl.LoginImpl;
import com.dratalix.sdk.inter.SqHttpCallBackListener;
import com.pridevio.ssqy.TestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqRequestTest {
    /**
     * Successes and failures go into one list in the order they arrive, so list index i is the
     * answer to the i-th request. Failures carry a "failure " prefix.
     */
    private final List<String> answers = new ArrayList<>();
    private final SqHttpCallBackListener listener = new SqHttpCallBackListener() {
        public void onSuccess(String result) { answers.add(result); }
        public void onFailure(String msg) { answers.add("failure " + msg); }
    };

    /**
     * Waits until answer i exists, then parses it. A failure answer is not JSON, so parsing it
     * here throws.
     */
    private JSONObject answer(int i) throws Exception {
        waitFor(() -> answers.size() > i);
        return new JSONObject(answers.get(i));
    }

    @Test
    public void initLoginPayAndUploadPostTheirFields() throws Exception {
        Activity activity = TestSupport.startGame();
        SqSharedPreUtil.init(activity);
        SqSharedPreUtil.savePhoneInfo(activity);
        // The createRole event saved here is why the uploaded userData has _id 1
        // (SqSharedPreUtilTest maps createRole to 1). Its roleName is why pay's userData carries
        // "Li".
        SqSharedPreUtil.saveUserInfo("{\"_id\":\"createRole\",\"roleId\":\"r9\",\"roleName\":\"Li\",\"roleLevel\":\"3\"}");
        SqSubSdk.setSubSdkId("sub7");
        // Login reports and stores this id with an "sq_" prefix, and pay posts it as userId.
        String randomId = SqSharedPreUtil.getPhoneRandomId(activity);

        SqRequest.init(activity, null, listener);
        assertEquals(0, answer(0).getInt("code"));
        JSONObject init = new JSONObject(server.lastBody("/api/init"));
        assertEquals("10001", init.getString("packageId"));
        assertEquals("1.0.0", init.getString("thirdSdkVersion"));
        assertEquals(randomId, init.getString("randomId"));

        LoginImpl.login(activity, null, listener);
        assertEquals("sq_" + randomId, answer(1).getJSONObject("data").getString("userId"));
        assertEquals("sq_" + randomId, LoginImpl.getSqUid());

        Map<String, Object> order = new HashMap<>();
        order.put("money", "6");
        SqRequest.pay(activity, order, listener);
        assertEquals(0, answer(2).getInt("code"));
        JSONObject pay = new JSONObject(server.lastBody("/api/pay"));
        assertEquals("sq_" + randomId, pay.getString("userId"));
        assertEquals("6", pay.getString("money"));
        assertEquals("Li", new JSONObject(pay.getString("userData")).getString("roleName"));

        SqRequest.uploadInfo(activity, null, listener);
        // The sdkUserId in the upload answer echoes the sub-SDK id set before init.
        assertEquals("sub7", answer(3).getJSONObject("data").getString("sdkUserId"));
        JSONObject upload = new JSONObject(server.lastBody("/api/player/upgrade"));
        assertEquals(1, new JSONObject(upload.getString("userData")).getInt("_id"));

        server.stop();
        // With the server down, init still answers exactly once, now as a failure, which makes it
        // the fifth answer.
        SqRequest.init(activity, null, listener);
        waitFor(() -> answers.size() == 5);
        assertTrue(answers.get(4).startsWith("failure "));
    }
}
