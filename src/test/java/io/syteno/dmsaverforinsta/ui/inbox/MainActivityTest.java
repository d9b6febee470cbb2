/*
 * Checks the inbox list against routed inbox pages: paging through older pages in order, opening a
 * tapped thread with its id and title, and the empty and error states. page builds the inbox JSON
 * and is also used by AccountsTest.
 */
package io.syteno.dmsaverforinsta.ui.inbox;

import static io.syteno.dmsaverforinsta.TestServer.await;
import static io.syteno.dmsaverforinsta.TestServer.json;
import static io.syteno.dmsaverforinsta.TestServer.route;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.R;
import io.syteno.dmsaverforinsta.TestServer;
import io.syteno.dmsaverforinsta.Touch;
import io.syteno.dmsaverforinsta.ui.thread.ThreadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String INBOX = "direct_v2/inbox/";

    /**
     * Each id becomes a thread titled "Title <id>" with one user. has_older and oldest_cursor are
     * what the screen pages by; for example, page(true, "c1", "t1", "t2") leads to a request with
     * cursor=c1.
     */
    static String page(boolean hasOlder, String cursor, String... ids) {
        StringBuilder threads = new StringBuilder();
        for (String id : ids) {
            if (threads.length() > 0) threads.append(',');
            threads.append("{'thread_id':'" + id + "','thread_title':'Title " + id + "','users':[{'full_name':'A',"
                    + "'has_anonymous_profile_picture':true,'profile_pic_url':'http://127.0.0.1:1/a.jpg'}]}");
        }
        return json("{'status':'ok','inbox':{'has_older':" + hasOlder + ",'oldest_cursor':'" + cursor
                + "','threads':[" + threads + "]}}");
    }

    private MainActivity start() {
        // Each start first stores a cookie with ds_user_id, and every test here uses the same one.
        DmSaverApplication.getInstance().getCookieManager().setCookie("sessionid=s; ds_user_id=1001");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void listsEveryPageInOrderAndOpensTappedThread() {
        route(INBOX, 200, page(true, "c1", "t1", "t2"));
        // The first page reports has_older with cursor c1, so the screen asks for this older page.
        // This page reports has_older false, so paging stops at three threads.
        route(INBOX + "?cursor=c1&direction=older", 200, page(false, "c2", "t3"));
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.list_inbox);
        // Waits for both three rows from the two pages and a hidden progress bar, which together
        // mean loading has finished.
        await(() -> list.getAdapter().getItemCount() == 3 && !shown(activity, R.id.progress_bar));

        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Rows read in position order must follow page order: the first page, then the older
            // page.
            titles.append(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.text_title)).getText()).append(';');
        }
        assertEquals("Title t1;Title t2;Title t3;", titles.toString());

        // Tapping row 1 opens thread t2 and carries its id and title as extras.
        Touch.tap(list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t2", intent.getStringExtra(ThreadActivity.THREAD_ID_KEY));
        assertEquals("Title t2", intent.getStringExtra(ThreadActivity.TITLE_KEY));
    }

    @Test
    public void showsEmptyAndErrorStates() {
        route(INBOX, 200, page(false, "", new String[0]));
        MainActivity empty = start();
        await(() -> shown(empty, R.id.text_not_found));

        // The new route replaces the empty page, so only the second screen sees the 500.
        route(INBOX, 500, "{}");
        MainActivity failed = start();
        await(() -> shown(failed, R.id.text_error));
        // The error state hides the not-found text rather than showing both.
        assertEquals(View.GONE, failed.findViewById(R.id.text_not_found).getVisibility());
    }
}
