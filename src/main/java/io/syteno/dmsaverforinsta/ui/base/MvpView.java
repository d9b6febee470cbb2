package io.syteno.dmsaverforinsta.ui.base;

/**
 * Marker for the screens that presenters drive.
 */
public interface MvpView {
}
