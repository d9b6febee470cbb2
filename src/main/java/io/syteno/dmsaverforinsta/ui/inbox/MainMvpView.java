/*
 * Callbacks that MainPresenter makes on the inbox screen: progress, list, empty and error states,
 * the account's info, a reload after an account switch, and the move to sign-in after signing out.
 */
package io.syteno.dmsaverforinsta.ui.inbox;

import io.syteno.dmsaverforinsta.data.model.InboxResponse;
import io.syteno.dmsaverforinsta.data.model.UserInfoResponse;
import io.syteno.dmsaverforinsta.ui.base.MvpView;

import java.util.List;

/**
 * Screen callbacks for the inbox. showInbox appends the threads when append is true and replaces
 * the list otherwise.
 */
public interface MainMvpView extends MvpView {
    void showProgress(boolean show);

    void showInbox(List<InboxResponse.Inbox.Thread> threads, boolean append);

    void showEmpty();

    void showError();

    void showUserInfo(UserInfoResponse.User user);

    void reloadActivity();

    void onSignedOut();
}
