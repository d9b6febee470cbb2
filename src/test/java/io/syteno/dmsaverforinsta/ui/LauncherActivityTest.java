/*
 * Starts the launcher with different stored cookies and checks which screen it opens next.
 */
package io.syteno.dmsaverforinsta.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.ui.inbox.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private String next(String cookie) {
        // A null cookie stores nothing, so that case runs first, before the other calls in this
        // test have stored one.
        if (cookie != null) DmSaverApplication.getInstance().getCookieManager().setCookie(cookie);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByStoredCookie() {
        assertEquals(LoginActivity.class.getName(), next(null));
        assertEquals(LoginActivity.class.getName(), next("sessionid=abc; csrftoken=x"));
        // Only the cookie carrying ds_user_id leads to the inbox; sessionid with csrftoken still
        // goes to sign-in.
        assertEquals(MainActivity.class.getName(), next("sessionid=abc; ds_user_id=1001"));
    }
}
