/*
 * ImageView with one helper that centres a drawable resource over the image. It relies on View's
 * foreground and foreground gravity, which plain views support from API 23. Calling the helper
 * again replaces the earlier drawable.
 */
package io.syteno.dmsaverforinsta.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

/**
 * A grid cell's image that can carry a drawable over it, centred, such as a video's play mark.
 */
public class ItemView extends ImageView {

    public ItemView(Context context) {
        super(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setForegroundResource(int resId) {
        setForegroundGravity(Gravity.CENTER);
        setForeground(ContextCompat.getDrawable(getContext(), resId));
    }
}
