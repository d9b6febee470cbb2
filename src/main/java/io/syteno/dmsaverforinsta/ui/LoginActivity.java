/*
 * Shows the sign-in page in a WebView and checks the web cookies after each page finishes loading.
 * When those cookies hold a user id, the whole cookie string for that URL is copied into the app's
 * CookieManager. MainActivity then starts in a fresh task and this screen finishes, so Back cannot
 * return to sign-in. Until that happens, the user stays on the web page.
 */
package io.syteno.dmsaverforinsta.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.R;
import io.syteno.dmsaverforinsta.data.local.CookieManager;
import io.syteno.dmsaverforinsta.ui.base.BaseActivity;
import io.syteno.dmsaverforinsta.ui.inbox.MainActivity;

/**
 * Signs in on the service's web page. The system property insta.login replaces the page's URL.
 */
public class LoginActivity extends BaseActivity {

    private static final String LOGIN_URL = "https://www.instagram.com/accounts/login/";

    public static Intent getStartIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Starts signed out, so adding an account does not reuse the current session.
        final android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        // Passing null as the callback means nothing waits for the removal to finish.
        webCookies.removeAllCookies(null);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Signed in once the page leaves a cookie that names the user.
                String cookie = webCookies.getCookie(url);
                if (CookieManager.holdsUserId(cookie)) {
                    // Overwrites any stored cookie, so the new account becomes the current one.
                    DmSaverApplication.getInstance().getCookieManager().setCookie(cookie);
                    startActivity(MainActivity.getStartIntent(LoginActivity.this)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
            }
        });
        // When the property is unset, the fixed sign-in URL is loaded.
        webView.loadUrl(System.getProperty("insta.login", LOGIN_URL));
    }
}
