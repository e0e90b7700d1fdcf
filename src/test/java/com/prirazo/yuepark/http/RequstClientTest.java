/*
 * Checks how HttpResponseHandler turns a server reply into a Message for a ResultHandler. Each
 * request goes out through RequstClient.get, the handler keeps a copy of every message it gets in
 * replies, and send waits for the first one. The three tests cover a status of "1", another status
 * and a request that fails, checking what, the flag passed back in arg1 and the parsed object in
 * obj.
 */
package com.prirazo.yuepark.http;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.ResBalance;
import com.prirazo.yuepark.data.ResLogin;
import com.prirazo.yuepark.util.MathsUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The reply rule every screen rests on: 96 for status "1", 95 for another, 99 for a failure. */
public class RequstClientTest extends ServerTestBase {
    private final List<Message> replies = new ArrayList<>();
    private final ResultHandler handler = new ResultHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) keeps a copy, because the looper recycles the original once
            // handleMessage returns.
            replies.add(Message.obtain(msg));
        }
    };

    private Message send(String url, int flag, Object parser) throws Exception {
        RequstClient.get(null, url, new HttpResponseHandler(null, handler, flag, parser, null));
        waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void statusOneGives96WithFlagAndParsedObject() throws Exception {
        Message msg = send(HttpUrl.QueryBalance_Url + "&mobileno=13800000000", 4, new ResBalance());
        assertEquals(ResultHandler.RESPONSE_SUCCESS, msg.what);
        assertEquals(4, msg.arg1);
        assertEquals(200.0, ((ResBalance) msg.obj).data.balance, 0.001);
    }

    @Test
    public void otherStatusGives95WithTheObject() throws Exception {
        Message msg = send(HttpUrl.Login_Url + "&mobileno=13800000000&pwd=" + MathsUtil.GetMD5Code("wrong")
                + "&device_tokens=null", 1, new ResLogin());
        assertEquals(ResultHandler.RESPONSE_FAIL, msg.what);
        assertEquals(1, msg.arg1);
        assertEquals("密码错误", ((ResLogin) msg.obj).msg);
    }

    @Test
    public void failedRequestGives99WithFlag() throws Exception {
        // Moving the query from /api/ to /static/ makes the request fail, which comes back as
        // RESPONSE_TIME_OUT while the flag 4 is still passed back in arg1.
        Message msg = send(HttpUrl.QueryBalance_Url.replace("/api/", "/static/"), 4, new ResBalance());
        assertEquals(ResultHandler.RESPONSE_TIME_OUT, msg.what);
        assertEquals(4, msg.arg1);
    }
}
