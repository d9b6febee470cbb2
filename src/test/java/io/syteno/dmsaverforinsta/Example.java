/*
 * Drives the whole app screen by screen inside Robolectric. Each started activity is built from
 * the intent the previous one started, settled until its text stops changing, then dumped to
 * standard output. The sign-in step posts the form itself and copies the returned cookies into the
 * WebView cookie store before reporting the page finished. The run ends at the first screen that
 * starts nothing, even after the inbox's first row is tapped.
 */
package io.syteno.dmsaverforinsta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import io.syteno.dmsaverforinsta.ui.LauncherActivity;
import io.syteno.dmsaverforinsta.ui.LoginActivity;
import io.syteno.dmsaverforinsta.ui.inbox.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start: the app under Robolectric against the stand-in server. It starts the launcher,
 * signs in with -Dexample.user and -Dexample.password where the WebView would, follows each screen
 * the app starts (tapping the inbox's first thread), and prints each screen's visible text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DmSaverApplication.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        while (screen != null) {
            settle(screen);
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            // signIn is what makes the login screen start the inbox, so it has to run before the
            // started intent is read below.
            if (screen instanceof LoginActivity) signIn((LoginActivity) screen);
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // followed once, and only the first one queued is followed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The inbox starts nothing by itself. Tapping row 0 opens its thread, and an empty
            // inbox ends the run here.
            if (next == null && screen instanceof MainActivity) {
                RecyclerView inbox = screen.findViewById(R.id.list_inbox);
                if (inbox.getAdapter().getItemCount() > 0) {
                    Touch.tap(inbox, 0);
                    next = shadowOf(screen).getNextStartedActivity();
                }
            }
            // The class comes from the intent's component, and the intent itself is passed in so
            // the new screen sees its extras.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Submits the sign-in form, keeps the cookies the page sets and reports the page finished. */
    private static void signIn(LoginActivity screen) throws Exception {
        WebView webView = screen.findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST of the url-encoded form written below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(System.getProperty("example.user", ""), "UTF-8")
                    + "&password=" + URLEncoder.encode(System.getProperty("example.password", ""), "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the answer, so the Set-Cookie headers read
        // below exist only after this call.
        System.out.println("sign-in page answered " + connection.getResponseCode());
        for (String cookie : connection.getHeaderFields().getOrDefault("Set-Cookie", Collections.emptyList())) {
            // Each cookie is stored under the page URL, so it sits in the WebView cookie store as
            // if the page had set it.
            CookieManager.getInstance().setCookie(url, cookie);
        }
        // Calling the screen's own WebViewClient directly gives it the finished-page callback that
        // a real load would give.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** Runs the main looper until no progress bar shows and the text has stayed the same a while. */
    private static void settle(Activity screen) {
        String last = "";
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 10000;
        while (System.currentTimeMillis() < end) {
            // With an always-true condition, await only idles the main looper once, running
            // whatever background responses have posted.
            TestServer.await(() -> true);
            StringBuilder text = new StringBuilder();
            collect(screen.getWindow().getDecorView(), text);
            View progress = screen.findViewById(R.id.progress_bar);
            // Any text change or a visible progress bar restarts the quiet period. The first pass
            // restarts it too, unless the screen shows no text.
            if (!text.toString().equals(last) || (progress != null && progress.isShown())) {
                last = text.toString();
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 500) {
                return;
            }
        }
    }

    private static void print(View root) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.print(text);
    }

    private static void collect(View view, StringBuilder text) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // A RecyclerView gets its item count printed, and the ViewGroup step below still visits
        // its laid-out rows for their text.
        if (view instanceof RecyclerView) {
            text.append("  [").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
