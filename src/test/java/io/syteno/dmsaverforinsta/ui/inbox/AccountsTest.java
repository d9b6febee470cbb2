/*
 * Checks how the inbox screen handles accounts against the local server. The users/<id>/info/
 * answer creates or updates the account's UserDao row. Sign-out switches to another stored account
 * or back to sign-in. The accounts spinner's popup switches accounts or adds one. The inbox is
 * routed to an empty page so only these flows matter.
 */
package io.syteno.dmsaverforinsta.ui.inbox;

import static io.syteno.dmsaverforinsta.TestServer.await;
import static io.syteno.dmsaverforinsta.TestServer.json;
import static io.syteno.dmsaverforinsta.TestServer.route;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;
import android.widget.TextView;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.R;
import io.syteno.dmsaverforinsta.TestServer;
import io.syteno.dmsaverforinsta.data.local.CookieManager;
import io.syteno.dmsaverforinsta.data.local.User;
import io.syteno.dmsaverforinsta.data.local.UserDao;
import io.syteno.dmsaverforinsta.ui.LoginActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The ds_user_id picks the info route: 1001 answers alice and 1002 answers bob.
     */
    private static final String ALICE = "sessionid=a; ds_user_id=1001";
    private static final String BOB = "sessionid=b; ds_user_id=1002";

    private UserDao mUsers;
    private CookieManager mCookies;

    @Before
    public void setUp() {
        TestServer.reset();
        route("direct_v2/inbox/", 200, MainActivityTest.page(false, "", new String[0]));
        route("users/1001/info/", 200, info("alice"));
        route("users/1002/info/", 200, info("bob"));
        mUsers = DmSaverApplication.getInstance().getDaoSession().getUserDao();
        mCookies = DmSaverApplication.getInstance().getCookieManager();
    }

    private static String info(String name) {
        return json("{'status':'ok','user':{'username':'" + name + "','profile_pic_url':'http://127.0.0.1:1/" + name + ".jpg'}}");
    }

    /** The inbox of the account whose cookie is stored, once its name shows in the spinner. */
    private MainActivity inbox(String cookie, String username) {
        mCookies.setCookie(cookie);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.title);
        // The title shows the info route's username, so waiting for it means the info answer has
        // been handled on the main thread.
        await(() -> title.getText().toString().equals(username));
        return activity;
    }

    /**
     * Puts bob's row straight into the database, so a second account exists without opening its
     * inbox.
     */
    private void storeBob() {
        User bob = new User();
        bob.setUserId("1002");
        bob.setUsername("bob");
        bob.setCookie(BOB);
        mUsers.insert(bob);
    }

    private String next(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the screen
        // started after the previous call.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void userInfoInsertsTheAccountThenUpdatesItsRow() {
        inbox(ALICE, "alice");
        // route replaces the earlier answer under the same key, so the second inbox fetches
        // alice2.
        route("users/1001/info/", 200, info("alice2"));
        inbox(ALICE, "alice2");

        List<User> users = mUsers.queryBuilder().list();
        // There is one row for id 1001: the second info answer updated it in place and kept the
        // stored cookie.
        assertEquals(1, users.size());
        assertEquals("1001", users.get(0).getUserId());
        assertEquals("alice2", users.get(0).getUsername());
        assertEquals(ALICE, users.get(0).getCookie());
    }

    @Test
    public void signOutHandsOverToTheOtherAccountThenToSignIn() {
        storeBob();
        MainActivity alice = inbox(ALICE, "alice");
        shadowOf(alice).clickMenuItem(R.id.action_sign_out);
        // Signing alice out makes bob's stored cookie current and restarts the inbox.
        assertEquals(BOB, mCookies.getCookie());
        assertEquals(MainActivity.class.getName(), next(alice));

        MainActivity bob = inbox(BOB, "bob");
        shadowOf(bob).clickMenuItem(R.id.action_sign_out);
        // No rows remain, so alice's row went at the first sign-out and bob's at this one.
        assertEquals(0, mUsers.count());
        assertEquals(false, mCookies.isValid());
        assertEquals(LoginActivity.class.getName(), next(bob));
    }

    @Test
    public void spinnerSwitchesAccountOrAddsOne() {
        storeBob();
        MainActivity activity = inbox(ALICE, "alice");

        activity.findViewById(R.id.spinner_accounts).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("bob", popup.getMenu().getItem(0).getTitle());
        // Position 0 lists the other stored account and position 2 the add-account entry; position
        // 1 is not checked here.
        assertEquals(activity.getString(R.string.action_add_account), popup.getMenu().getItem(2).getTitle());
        // performIdentifierAction takes an item id, so ids 2 and 0 match the entries read above
        // only while the popup's ids follow their positions.
        popup.getMenu().performIdentifierAction(2, 0);
        assertEquals(LoginActivity.class.getName(), next(activity));

        // The same popup is used after the first action. Choosing bob stores his cookie and
        // restarts the inbox.
        popup.getMenu().performIdentifierAction(0, 0);
        assertEquals(BOB, mCookies.getCookie());
        assertEquals(MainActivity.class.getName(), next(activity));
    }
}
