/*
 * Drives the inbox screen: it loads every inbox page in turn and reports each one to the attached
 * view, stores the signed-in account's profile in the local user table, and handles sign-out by
 * switching to another stored account or clearing the cookie. Network calls go through
 * DataManager, run on an IO thread and deliver on the main thread. attachView must be called
 * before any load method, since each one touches mMvpView. detachView drops the view and cancels
 * both requests in flight.
 */
package io.syteno.dmsaverforinsta.ui.inbox;

import android.support.annotation.Nullable;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.data.DataManager;
import io.syteno.dmsaverforinsta.data.local.User;
import io.syteno.dmsaverforinsta.data.local.UserDao;
import io.syteno.dmsaverforinsta.data.model.InboxResponse;
import io.syteno.dmsaverforinsta.data.model.UserInfoResponse;
import io.syteno.dmsaverforinsta.ui.base.Presenter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainPresenter implements Presenter<MainMvpView> {

    private final DataManager mDataManager;
    private MainMvpView mMvpView;
    /**
     * Holds the request for the inbox page now in flight; each new page replaces and cancels it.
     */
    public Subscription mSubscription;
    /**
     * Holds the current profile request so that a repeated loadUserInfo or detachView can cancel
     * it.
     */
    public Subscription mUserInfoSubscription;

    public MainPresenter() {
        mDataManager = DataManager.getInstance();
    }

    /**
     * Pages arrive one by one through getInboxPage, which feeds the subscriber below until the
     * last page calls onCompleted or a failure calls onError.
     */
    public void loadInbox() {
        mMvpView.showProgress(true);
        Observable.create(new Observable.OnSubscribe<List<InboxResponse.Inbox.Thread>>() {
            @Override
            public void call(Subscriber<? super List<InboxResponse.Inbox.Thread>> subscriber) {
                getInboxPage(null, null, subscriber);
            }
        }).subscribe(new Subscriber<List<InboxResponse.Inbox.Thread>>() {
            // Counts the pages delivered so far. For three pages the calls are showInbox(first,
            // false), showInbox(second, true), showInbox(third, true), and then onCompleted hides
            // the progress.
            private int page = 0;

            @Override
            public void onCompleted() {
                mMvpView.showProgress(false);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mMvpView.showProgress(false);
                mMvpView.showError();
            }

            @Override
            public void onNext(List<InboxResponse.Inbox.Thread> threads) {
                // Only an empty first page shows the empty state; an empty later page is still
                // passed to showInbox.
                if (page < 1) {
                    if (threads.size() == 0) {
                        mMvpView.showEmpty();
                    } else {
                        mMvpView.showInbox(threads, false);
                    }
                } else {
                    mMvpView.showInbox(threads, true);
                }
                page++;
            }
        });
    }

    /**
     * Reads the numeric account id from the ds_user_id cookie, fetches that account's profile and
     * writes it to the user table before showing it.
     */
    public void loadUserInfo() {
        final String id;
        try {
            Matcher m = Pattern.compile("ds_user_id=(\\d+)").matcher(DmSaverApplication.getInstance().getCookieManager().getCookie());
            // If the cookie has no ds_user_id, group(1) throws IllegalStateException and the catch
            // ends the method before any request is made.
            m.find();
            id = m.group(1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        // Cancelling the earlier request keeps an older response from being handled after a newer
        // call.
        if (mUserInfoSubscription != null) {
            mUserInfoSubscription.unsubscribe();
        }

        mUserInfoSubscription = getUserInfoObservable(id)
                .subscribe(new Subscriber<Response<UserInfoResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Response<UserInfoResponse> userInfoResponseResponse) {
                        // Only an HTTP 200 with status "ok" is used; any other response is dropped
                        // silently, and network errors are only printed.
                        if (userInfoResponseResponse.code() == 200 && userInfoResponseResponse.body().getStatus().equals("ok")) {
                            UserInfoResponse.User user = userInfoResponseResponse.body().getUser();
                            if (user != null) {
                                UserDao userDao = DmSaverApplication.getInstance().getDaoSession().getUserDao();
                                List<User> users = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(id)).list();


                                // If several rows share this id, all are deleted and the list is
                                // emptied, so the insert below writes one row in their place.
                                if (users.size() > 1) {
                                    for (User u : users) {
                                        userDao.delete(u);
                                    }
                                    users.clear();
                                } else if (users.size() == 1) {
                                    users.get(0).setUsername(user.getUsername());
                                    users.get(0).setUserpic(user.getProfilePicUrl());
                                    users.get(0).setCookie(DmSaverApplication.getInstance().getCookieManager().getCookie());
                                    userDao.update(users.get(0));
                                }

                                // The insert runs when no row for the id is left.
                                if (users.isEmpty()) {
                                    User newUser = new User();
                                    newUser.setUserId(id);
                                    newUser.setCookie(DmSaverApplication.getInstance().getCookieManager().getCookie());
                                    newUser.setUsername(user.getUsername());
                                    newUser.setUserpic(user.getProfilePicUrl());
                                    userDao.insert(newUser);
                                }

                                mMvpView.showUserInfo(user);
                            }
                        }
                    }
                });
    }

    /**
     * Deletes every stored row with this username, then falls back to the first remaining account
     * if there is one.
     */
    public void signOut(String username) {
        UserDao userDao = DmSaverApplication.getInstance().getDaoSession().getUserDao();
        List<User> users = userDao.queryBuilder().where(UserDao.Properties.Username.eq(username)).list();
        for (User u : users) {
            userDao.delete(u);
        }

        users = userDao.queryBuilder().list();
        // If accounts remain, the first one's cookie becomes the active one and the screen reloads
        // as that account. If none remain, the cookie is cleared and the view is told the user
        // signed out.
        if (users.size() > 0) {
            DmSaverApplication.getInstance().getCookieManager().setCookie(users.get(0).getCookie());
            mMvpView.reloadActivity();
        } else {
            DmSaverApplication.getInstance().getCookieManager().clearCookie();
            mMvpView.onSignedOut();
        }
    }

    /**
     * Fetches one page and, while the server reports older threads, calls itself with the oldest
     * cursor and direction "older". Pages reach the subscriber in the order they are received, and
     * the chain ends with onCompleted.
     */
    private void getInboxPage(@Nullable String cursor, @Nullable String direction, final Subscriber<? super List<InboxResponse.Inbox.Thread>> subscriber) {
        // This runs from inside the previous page's onNext, so it cancels that finished
        // subscription before the next page is requested.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

        mSubscription = getInboxObservable(cursor, direction)
                .subscribe(new Subscriber<Response<InboxResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(Response<InboxResponse> inboxResponseResponse) {
                        if (inboxResponseResponse.code() == 200 && inboxResponseResponse.body().getStatus().equals("ok")) {
                            InboxResponse.Inbox inbox = inboxResponseResponse.body().getInbox();
                            subscriber.onNext(inbox.getThreads());
                            if (inbox.hasOlder()) {
                                getInboxPage(inbox.getOldestCursor(), "older", subscriber);
                            } else {
                                subscriber.onCompleted();
                            }
                        } else {
                            // A non-200 code or a status other than "ok" ends the whole load with
                            // an error, so showError runs even when earlier pages were already
                            // shown.
                            subscriber.onError(new Throwable("getInboxPage():error"));
                        }
                    }
                });
    }

    /**
     * The request runs on an IO thread and results come back on the main thread, where the view
     * may be touched.
     */
    private Observable<Response<InboxResponse>> getInboxObservable(String cursor, String direction) {
        return mDataManager.getInbox(cursor, direction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    private Observable<Response<UserInfoResponse>> getUserInfoObservable(String id) {
        return mDataManager.getUserInfo(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }


    @Override
    public void attachView(MainMvpView mvpView) {
        mMvpView = mvpView;
    }

    /**
     * Cancelling mSubscription also stops the page chain, because each next page is requested only
     * from that subscription's onNext.
     */
    @Override
    public void detachView() {
        mMvpView = null;
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mUserInfoSubscription != null) {
            mUserInfoSubscription.unsubscribe();
        }
    }
}
