/*
 * RecyclerView that can open a context menu for a given adapter position. openContextMenu stores
 * position and item id in a RecyclerContextMenuInfo, and getContextMenuInfo hands that object to
 * the menu callbacks.
 */
package io.syteno.dmsaverforinsta.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;

public class ThreadRecycler extends RecyclerView {

    /**
     * Menu handlers read position and id from this when a context menu item is chosen.
     */
    public static class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public RecyclerContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }
        public int position;
        public long id;
    }

    /**
     * Keeps the last stored info, so a later call with a negative position shows the menu with the
     * previous item's info.
     */
    private ContextMenu.ContextMenuInfo mContextMenuInfo;

    public ThreadRecycler(Context context) {
        super(context);
    }

    public ThreadRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadRecycler(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An adapter must be set when position is 0 or more; without stable ids the id is
     * RecyclerView.NO_ID.
     */
    public void openContextMenu(int position) {
        if (position >= 0) {
            long childId = getAdapter().getItemId(position);
            mContextMenuInfo = createContextMenuInfo(position, childId);
        }
        showContextMenu();
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Overrides the View default so the menu receives the info stored above.
        return mContextMenuInfo;
    }

    ContextMenu.ContextMenuInfo createContextMenuInfo(int position, long id) {
        return new RecyclerContextMenuInfo(position, id);
    }

}
