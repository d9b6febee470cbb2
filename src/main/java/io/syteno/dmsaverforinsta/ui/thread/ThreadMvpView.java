/*
 * Callbacks the thread presenter uses to show items, progress, errors and the empty state, and to
 * hand over a path and type for reposting or sharing.
 */
package io.syteno.dmsaverforinsta.ui.thread;

import io.syteno.dmsaverforinsta.data.model.ThreadResponse;
import io.syteno.dmsaverforinsta.ui.base.MvpView;

import java.util.List;

public interface ThreadMvpView extends MvpView {
    void showThread(List<ThreadResponse.Thread.Item> items);

    void showProgress(boolean show);

    void showError();

    void showEmpty();

    void onRepost(String path, String type);

    void onShare(String path, String type);
}
