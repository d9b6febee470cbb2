/*
 * Drives the login screen's WebViewClient by hand. It writes cookies into the WebView store and
 * fires onPageFinished to check when the app takes over the session.
 */
package io.syteno.dmsaverforinsta.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.R;
import io.syteno.dmsaverforinsta.ui.inbox.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void storesCookieAndOpensInboxOnlyOnceSignedIn() {
        String url = "https://www.instagram.com/accounts/login/";
        CookieManager webCookies = CookieManager.getInstance();
        webCookies.setCookie(url, "ds_user_id=9");  // an earlier account's session

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        webCookies.setCookie(url, "csrftoken=x");
        // With only csrftoken and the earlier ds_user_id present, finishing the page leaves the
        // app cookie empty, starts nothing and keeps the screen open.
        client.onPageFinished(webView, url);
        assertEquals("", DmSaverApplication.getInstance().getCookieManager().getCookie());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        webCookies.setCookie(url, "sessionid=s");
        webCookies.setCookie(url, "ds_user_id=1001");
        // Once sessionid and ds_user_id=1001 are both set, the same callback copies the cookies
        // into the app store, starts the inbox and finishes the login screen.
        client.onPageFinished(webView, url);
        // Checked with contains, so the order of the stored string and any other cookies in it do
        // not matter.
        assertTrue(DmSaverApplication.getInstance().getCookieManager().getCookie().contains("ds_user_id=1001"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
