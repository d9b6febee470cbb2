/*
 * MainActivity attaches in onCreate and detaches in onDestroy.
 */
package io.syteno.dmsaverforinsta.ui.base;

/**
 * A presenter drives one view between attachView and detachView.
 */
public interface Presenter<V extends MvpView> {

    void attachView(V mvpView);

    void detachView();
}
