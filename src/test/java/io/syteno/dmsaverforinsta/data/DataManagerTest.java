/*
 * Calls DataManager against the local server and checks what reached the wire: the client header
 * pairs, the stored cookie, the logged response, and how a dropped connection surfaces.
 */
package io.syteno.dmsaverforinsta.data;

import static io.syteno.dmsaverforinsta.TestServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.TestServer;
import io.syteno.dmsaverforinsta.data.remote.Headers;

import java.io.IOException;

import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void requestCarriesClientHeadersAndCookieAndIsLogged() {
        // The server and its routes are shared by every test in the process, so each test clears
        // them first.
        TestServer.reset();
        String cookie = "sessionid=s; ds_user_id=7";
        DmSaverApplication.getInstance().getCookieManager().setCookie(cookie);
        TestServer.route("users/7/info/", 200, json("{'status':'ok','user':{'username':'u7','profile_pic_url':'p'}}"));

        // The body is still readable after the logging interceptor has read it.
        assertEquals("u7", DataManager.getInstance().getUserInfo("7").toBlocking().first().body().getUser().getUsername());

        RecordedRequest request = TestServer.REQUESTS.get(0);
        String[] client = Headers.Client.get();
        // Headers.Client.get() holds names and values alternately. Stepping by two pairs each name
        // with its expected value, and the name serves as the failure message.
        for (int i = 0; i < client.length; i += 2) {
            assertEquals(client[i], client[i + 1], request.getHeader(client[i]));
        }
        assertEquals(cookie, request.getHeader("Cookie"));
        // The server compresses the body whenever the request accepts gzip or deflate. Finding u7
        // in the log therefore also means the logged body was decoded text.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("RESPONSE BODY -> ") && l.msg.contains("u7")));
    }

    @Test
    public void networkFailureReachesTheCallerAsAnIoError() {
        TestServer.reset();
        // DISCONNECT_AFTER_REQUEST closes the socket after reading the request, so the call gets
        // no answer at all.
        TestServer.route("users/8/info/", 200, "{}").setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        try {
            DataManager.getInstance().getUserInfo("8").toBlocking().first();
            fail();
        } catch (RuntimeException e) {
            // Blocking first() rethrows the checked IOException wrapped in a RuntimeException, so
            // the test checks the cause.
            assertTrue(String.valueOf(e), e.getCause() instanceof IOException);
        }
    }
}
