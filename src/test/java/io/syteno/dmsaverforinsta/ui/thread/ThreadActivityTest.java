/*
 * Checks the thread screen's media grid, its per-item menu of save, share and repost, and
 * multi-select saving, against routed thread pages and Robolectric's shadow DownloadManager.
 * Requests are read back from the shadow in the order they were enqueued. Completion is simulated
 * by setting a request's status and broadcasting ACTION_DOWNLOAD_COMPLETE. Share and repost start
 * their intent only when that broadcast reports success, and they start nothing once the screen is
 * destroyed.
 */
package io.syteno.dmsaverforinsta.ui.thread;

import static io.syteno.dmsaverforinsta.TestServer.await;
import static io.syteno.dmsaverforinsta.TestServer.json;
import static io.syteno.dmsaverforinsta.TestServer.route;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.R;
import io.syteno.dmsaverforinsta.TestServer;
import io.syteno.dmsaverforinsta.Touch;
import io.syteno.dmsaverforinsta.ui.widget.ItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

    private static final String THREAD = "direct_v2/threads/t1/";
    /**
     * Positions in the dialog list opened by tapping a cell, used by choose.
     */
    private static final int SAVE = 0, SHARE = 1, REPOST = 2;

    /**
     * Three sizes are listed out of order as 150, 1080 and 640, so the widest is neither the first
     * nor the last entry. Saves expect the _1080 URL.
     */
    private static String versions(String name, String ext) {
        return "[{'url':'http://127.0.0.1:1/" + name + "_150." + ext + "','width':150,'height':150},"
                + "{'url':'http://127.0.0.1:1/" + name + "_1080." + ext + "','width':1080,'height':1080},"
                + "{'url':'http://127.0.0.1:1/" + name + "_640." + ext + "','width':640,'height':640}]";
    }

    private static String photo(String name) {
        // A photo is media_type 1 with image candidates only. A video is media_type 2 and adds mp4
        // video_versions alongside the images.
        return "{'item_type':'media','media':{'media_type':1,'image_versions2':{'candidates':" + versions(name, "jpg") + "}}}";
    }

    private static String video(String name) {
        return "{'item_type':'media','media':{'media_type':2,'image_versions2':{'candidates':" + versions(name, "jpg")
                + "},'video_versions':" + versions(name, "mp4") + "}}";
    }

    /**
     * A text item, which the grid leaves out, so pages can mix it with media.
     */
    private static final String TEXT = "{'item_type':'text','text':'hi'}";

    private static String page(boolean hasOlder, String cursor, String... items) {
        return json("{'status':'ok','thread':{'has_older':" + hasOlder + ",'oldest_cursor':'" + cursor
                + "','items':[" + String.join(",", items) + "]}}");
    }

    private DownloadManager mDownloads;
    /**
     * Kept so a test can drive the screen through pause, stop and destroy.
     */
    private ActivityController<ThreadActivity> mScreen;

    @Before
    public void setUp() {
        TestServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        DmSaverApplication.getInstance().getCookieManager().setCookie("sessionid=s; ds_user_id=1001");
        // The device's download service, which the presenter checks for first.
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        shadowOf(context.getPackageManager()).installPackage(provider);
        // The shadow records each enqueued request; download(index) reads them back.
        mDownloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The thread screen as the inbox starts it, once its requests are done. */
    private ThreadActivity open(boolean storage) {
        // The permission is granted on the application before the screen starts. Without it,
        // saving asks for the permission instead of downloading.
        if (storage) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = ThreadActivity.getStartIntent(RuntimeEnvironment.getApplication())
                .putExtra(ThreadActivity.THREAD_ID_KEY, "t1").putExtra(ThreadActivity.TITLE_KEY, "Title");
        mScreen = Robolectric.buildActivity(ThreadActivity.class, intent).setup();
        ThreadActivity activity = mScreen.get();
        // A gone progress bar means the thread pages have loaded and the grid is filled.
        await(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    private static RecyclerView grid(ThreadActivity activity) {
        return activity.findViewById(R.id.grid_thread);
    }

    /** Taps a cell and picks an entry of its context menu. */
    private static void choose(ThreadActivity activity, int position, int entry) {
        Touch.tap(grid(activity), position);
        // Tapping a cell outside selection mode opens an AlertDialog list whose entries are
        // indexed by SAVE, SHARE and REPOST.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(entry);
    }

    private ShadowDownloadManager.ShadowRequest download(int index) {
        return shadowOf(shadowOf(mDownloads).getRequest(index));
    }

    /** The device reports the download's end; returns what the screen started then. */
    private Intent complete(ThreadActivity activity, int index, int status) {
        download(index).setStatus(status);
        // The download id is the request's index, which assumes the shadow hands out ids 0, 1, 2
        // in enqueue order.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) index);
        RuntimeEnvironment.getApplication().sendBroadcast(done);
        // One idle of the main looper delivers the broadcast to the screen's receiver.
        TestServer.await(() -> true);
        // This is null when the screen started nothing for this download.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gridShowsMediaOfEveryPageOrEmptyOrError() {
        route(THREAD, 200, page(true, "i2", TEXT, photo("p1")));
        // The first page has older items from cursor i2, so this second page is fetched. TEXT
        // items drop out, leaving photo p1 at position 0 and video v1 at position 1.
        route(THREAD + "?cursor=i2&direction=older", 200, page(false, "i4", video("v1"), TEXT));
        ThreadActivity activity = open(false);
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        View photoCell = grid(activity).getLayoutManager().findViewByPosition(0);
        View videoCell = grid(activity).getLayoutManager().findViewByPosition(1);
        assertNull(((ItemView) photoCell.findViewById(R.id.image_media)).getForeground());
        // Only the video cell carries a foreground.
        assertNotNull(((ItemView) videoCell.findViewById(R.id.image_media)).getForeground());
        // The video's cell, recycled for the photo, loses its play mark.
        ((ThreadAdapter) grid(activity).getAdapter()).bindViewHolder((ThreadAdapter.ThreadHolder) grid(activity).getChildViewHolder(videoCell), 0);
        assertNull(((ItemView) videoCell.findViewById(R.id.image_media)).getForeground());

        route(THREAD, 200, page(false, "i1", TEXT));
        // A page holding only text leaves the grid empty, which shows the not-found text.
        assertEquals(View.VISIBLE, open(false).findViewById(R.id.text_not_found).getVisibility());

        route(THREAD, 404, json("{'status':'fail'}"));
        // A 404 answer shows the error text instead.
        assertEquals(View.VISIBLE, open(false).findViewById(R.id.text_error).getVisibility());
    }

    @Test
    public void saveAsksForStorageFirstThenDownloadsTheWidestVersion() {
        route(THREAD, 200, page(false, "i1", photo("p1")));
        ThreadActivity denied = open(false);
        // Without the permission, choosing Save asks for WRITE_EXTERNAL_STORAGE and enqueues
        // nothing.
        choose(denied, 0, SAVE);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(denied).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(mDownloads).getRequestCount());

        // On a screen with the permission, the same choice enqueues one download. It fetches the
        // 1080 version, the widest of 150, 1080 and 640, names it after the URL's file under
        // Download, and keeps its notification after completion.
        choose(open(true), 0, SAVE);
        assertEquals(1, shadowOf(mDownloads).getRequestCount());
        assertEquals(Uri.parse("http://127.0.0.1:1/p1_1080.jpg"), download(0).getUri());
        assertTrue(download(0).getDestination().toString().endsWith("/Download/p1_1080.jpg"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, download(0).getNotificationVisibility());
    }

    @Test
    public void shareAndRepostHandOnTheDownloadedFile() {
        route(THREAD, 200, page(false, "i2", video("v1"), photo("p1")));
        ThreadActivity activity = open(true);

        choose(activity, 0, SHARE);
        // A download for sharing shows no notification.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, download(0).getNotificationVisibility());
        // Request 0 succeeding makes the screen start a chooser wrapping an ACTION_SEND of the
        // video's download destination as video/mp4.
        Intent chooser = complete(activity, 0, DownloadManager.STATUS_SUCCESSFUL);
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("video/mp4", shared.getType());
        assertEquals(download(0).getDestination(), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(activity, 1, REPOST);
        // The repost intent is pinned to the same package as InstagramUtils.PACKAGE and carries
        // the photo's destination as image/jpeg.
        Intent reposted = complete(activity, 1, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("com.instagram.android", reposted.getPackage());
        assertEquals("image/jpeg", reposted.getType());
        assertEquals(download(1).getDestination(), reposted.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(activity, 1, SHARE);
        // Request 2 failing starts nothing.
        assertNull(complete(activity, 2, DownloadManager.STATUS_FAILED));

        // Leaving the screen before the file is in drops the hand-on and its receiver.
        choose(activity, 1, REPOST);
        mScreen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
        // complete still sets the status and broadcasts, but with no receiver left the destroyed
        // screen starts nothing for request 3.
        assertNull(complete(activity, 3, DownloadManager.STATUS_SUCCESSFUL));
    }

    @Test
    public void multiSelectCountsSelectionAndSavesEachItem() {
        route(THREAD, 200, page(false, "i3", photo("p1"), photo("p2"), photo("p3")));
        ThreadActivity activity = open(true);
        RecyclerView grid = grid(activity);

        // A long press starts the action mode with that cell selected; later taps toggle cells
        // instead of opening the menu.
        Touch.longPress(grid, 0);
        ActionBarContextView bar = activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        assertEquals("1 selected", bar.getTitle());
        Touch.tap(grid, 2);
        // Each toggle retitles the bar with the count, and the toggled cell's view is marked
        // selected.
        assertEquals("2 selected", bar.getTitle());
        assertTrue(grid.getLayoutManager().findViewByPosition(2).isSelected());
        Touch.tap(grid, 2);
        Touch.tap(grid, 0);
        // Deselecting the last cell ends the action mode and hides the bar.
        assertEquals(View.GONE, bar.getVisibility());

        Touch.longPress(grid, 1);
        Touch.tap(grid, 2);
        // Save in the action mode enqueues one download per selected cell, here p2 then p3, each
        // at its 1080 version.
        activity.findViewById(R.id.menu_actionmode_save).performClick();
        assertEquals(2, shadowOf(mDownloads).getRequestCount());
        assertEquals(Uri.parse("http://127.0.0.1:1/p2_1080.jpg"), download(0).getUri());
        assertEquals(Uri.parse("http://127.0.0.1:1/p3_1080.jpg"), download(1).getUri());
    }
}
