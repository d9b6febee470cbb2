/*
 * Compound view that inflates a layout with a title text and a drop-down arrow, and keeps the list
 * of choices, the selected index and an up/down flag for the caller. Only setSelection and rotate
 * change what is shown; the other accessors just store and return values. setContentList must be
 * called before setSelection, which reads the title from that list.
 */
package io.syteno.dmsaverforinsta.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.syteno.dmsaverforinsta.R;

import java.util.ArrayList;

public class AwesomeSpinner extends RelativeLayout {

    private TextView mTitle;
    private ImageView mArrow;
    private LayoutInflater mInflater;
    private ArrayList<String> mContentList;
    /**
     * Stored for callers only; nothing in this class reads it to rotate the arrow.
     */
    private Boolean mIsDown = true;
    private int mCurrentId = 0;

    public AwesomeSpinner(Context context) {
        super(context);
        bind(context);
    }

    public AwesomeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        bind(context);
    }

    public AwesomeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bind(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AwesomeSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bind(context);
    }

    /**
     * Called by every constructor; attachToRoot is true, so the layout's views become children of
     * this spinner.
     */
    public void bind(Context context) {
        mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.awesome_spinner, this, true);
        mTitle = (TextView) v.findViewById(R.id.title);
        mArrow = (ImageView) v.findViewById(R.id.button_drop_down);
    }

    /**
     * Negative ids are ignored and keep the old selection. An id past the end of the list throws,
     * and a null list fails.
     */
    public void setSelection(int id) {
        if (id >= 0) {
            mCurrentId = id;
            mTitle.setText(mContentList.get(id));
        }
    }

    /**
     * Rotates to an absolute angle over 100 ms, so calling it twice with 180 leaves the arrow at
     * 180 and not at 360.
     */
    public void rotate(float angle) {
        mArrow.animate().rotation(angle).setDuration(100).start();
    }

    public ArrayList<String> getContentList() {
        return mContentList;
    }

    public void setContentList(ArrayList<String> contentList) {
        mContentList = contentList;
    }

    public Boolean isDown() {
        return mIsDown;
    }

    public void setDown(Boolean down) {
        mIsDown = down;
    }

    public int getCurrentId() {
        return mCurrentId;
    }

    public void setCurrentId(int currentId) {
        mCurrentId = currentId;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }
}
