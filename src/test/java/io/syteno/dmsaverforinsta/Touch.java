/*
 * Synthesizes a down and an up touch at the centre of a RecyclerView row, holding between them, so
 * the row's click or long-click handling runs as it would on a device.
 */
package io.syteno.dmsaverforinsta;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/**
 * A finger on a RecyclerView's row, as the user gives it.
 */
public final class Touch {

    public static void tap(RecyclerView recycler, int position) {
        press(recycler, position, 0);
    }

    public static void longPress(RecyclerView recycler, int position) {
        press(recycler, position, 1500);
    }

    private static void press(RecyclerView recycler, int position, long holdMillis) {
        // Idling first lets pending layout finish, since findViewByPosition returns only rows that
        // are laid out.
        shadowOf(Looper.getMainLooper()).idle();
        View child = recycler.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor advances the clock. A hold of 1500 ms lets a pending long-press callback fire
        // before the up event, while a hold of 0 runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Views post their click handling, so this idle runs it before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
