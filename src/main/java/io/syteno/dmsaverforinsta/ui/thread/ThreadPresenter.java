/*
 * Loads a direct-message thread page by page and lets the user save, repost or share its media
 * through the system download manager. loadThread starts getThreadPage, which requests each page
 * on an IO thread, passes its items to the view on the main thread and follows the "older" cursor
 * until no older page is left. The download actions share one private download routine that picks
 * the widest media version and derives a file name from its URL. attachView must be called before
 * any other method, since every path calls the view; detachView cancels the paging request and all
 * running downloads.
 */
package io.syteno.dmsaverforinsta.ui.thread;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;

import io.syteno.dmsaverforinsta.data.DataManager;
import io.syteno.dmsaverforinsta.data.model.ThreadResponse;
import io.syteno.dmsaverforinsta.data.remote.RxDownloader;
import io.syteno.dmsaverforinsta.ui.base.Presenter;
import io.syteno.dmsaverforinsta.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ThreadPresenter implements Presenter<ThreadMvpView>  {

    /**
     * Set by attachView and cleared by detachView; the download routine casts it to ThreadActivity
     * to reach the package manager and start activities.
     */
    private ThreadMvpView mMvpView;
    private final DataManager mDataManager;
    /**
     * Holds only the latest page request, because each new page replaces it.
     */
    public Subscription mSubscription;
    /**
     * Collects every download so detachView can cancel them together; clear() keeps it usable for
     * downloads after a later attach.
     */
    private final CompositeSubscription mDownloads = new CompositeSubscription();

    public ThreadPresenter () {
        mDataManager = DataManager.getInstance();
    }

    /**
     * Streams pages into the view as they arrive rather than waiting for the whole thread.
     */
    public void loadThread(final String id) {
        mMvpView.showProgress(true);

        Observable.create(new Observable.OnSubscribe<List<ThreadResponse.Thread.Item>>() {
            @Override
            public void call(Subscriber<? super List<ThreadResponse.Thread.Item>> subscriber) {
                getThreadPage(id, null, null, subscriber);
            }
        }).subscribe(new Subscriber<List<ThreadResponse.Thread.Item>>() {
            // Running total of media items over all pages, so the empty state depends on the whole
            // thread and not on one page: pages with 3 and 0 media give 3, and showEmpty is not
            // called.
            private int count = 0;
            @Override
            public void onCompleted() {
                mMvpView.showProgress(false);
                if (count == 0) {
                    mMvpView.showEmpty();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mMvpView.showProgress(false);
                mMvpView.showError();
            }

            @Override
            public void onNext(List<ThreadResponse.Thread.Item> items) {
                // Keep only media items
                Iterator<ThreadResponse.Thread.Item> iter = items.listIterator();
                while(iter.hasNext()) {
                    ThreadResponse.Thread.Item item = iter.next();
                    // The list is changed in place before it reaches the view, so showThread only
                    // ever receives media items.
                    if (!item.getType().equals("media")) {
                        iter.remove();
                    }
                }

                count += items.size();
                mMvpView.showThread(items);
            }
        });
    }

    /**
     * The subscriber gets no callback when the download provider is disabled; the user is sent to
     * settings instead.
     */
    private void download(ThreadResponse.Thread.Item.Media media, int visibility, String location,
                          final Subscriber<String> subscriber) {
        String packageName = "com.android.providers.downloads";
        // Reads the enabled state of the system download provider, which DownloadManager depends
        // on.
        int state = ((ThreadActivity) mMvpView).getPackageManager().getApplicationEnabledSetting(packageName);

        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {

            // The download manager is disabled: send the user to its settings
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));
                ((ThreadActivity) mMvpView).startActivity(intent);
            }
            catch ( ActivityNotFoundException e ) {
                // Some devices have no app-details screen, so the general application list is
                // opened instead.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                ((ThreadActivity) mMvpView).startActivity(intent);
            }

        } else {
            String url = getUrl(media);
            // Adding the subscription to mDownloads lets detachView cancel it.
            mDownloads.add(RxDownloader.getInstance((ThreadActivity) mMvpView).download(url, getFilename(url), visibility, location)
                    .subscribe(subscriber));
        }
    }

    /**
     * Each media item starts its own download; failures are only logged and the other downloads go
     * on.
     */
    public void downloadSelected(List<ThreadResponse.Thread.Item.Media> medias) {
        for(ThreadResponse.Thread.Item.Media media : medias) {
            download(media, DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, Environment.DIRECTORY_DOWNLOADS,
                    new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(String s) {
                }
            });
        }
    }

    /**
     * Saves into the public Downloads folder, and the system notification appears when the
     * download completes.
     */
    public void save(ThreadResponse.Thread.Item.Media media) {
        download(media, DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, Environment.DIRECTORY_DOWNLOADS,
                new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
            }
        });
    }

    /**
     * Downloads with no notification, then passes the string emitted by the downloader and its
     * MIME type to the view.
     */
    public void repost(ThreadResponse.Thread.Item.Media media) {
        download(media, DownloadManager.Request.VISIBILITY_HIDDEN, Environment.DIRECTORY_DOWNLOADS,
                new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
                mMvpView.onRepost(s, getType(s));
            }
        });
    }

    /**
     * Same hidden download as repost, but the result goes to the view's share handler.
     */
    public void share(ThreadResponse.Thread.Item.Media media) {
        download(media, DownloadManager.Request.VISIBILITY_HIDDEN, Environment.DIRECTORY_DOWNLOADS,
                new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
                mMvpView.onShare(s, getType(s));
            }
        });
    }

    private String getType (String path) {
        String extension = path.substring(path.lastIndexOf(".") + 1);
        switch (extension) {
            case "jpg":
                extension = "image/jpeg";
                break;
            case "png":
                extension = "image/png";
                break;
            case "mp4":
                extension = "video/mp4";
                break;
            default:
                extension = "*/*";
                break;
        }
        return extension;
    }

    /**
     * Picks the version with the greatest width. The comparison is strict, so of widths 320, 640,
     * 640 the first 640 wins. A media type other than 1 or 2 returns an empty URL.
     */
    private String getUrl(ThreadResponse.Thread.Item.Media media) {
        String url = "";
        int max = Integer.MIN_VALUE;
        switch (media.getType()) {
            case 1: // 1 - photo
                for (ThreadResponse.Thread.Item.Media.ImageVersions2.Candidate candidate : media.getImageVersions2().getCandidates()) {
                    if (candidate.getWidth() > max) {
                        max = candidate.getWidth();
                        url = candidate.getUrl();
                    }
                }
                break;
            case 2: // 2 - video
                for (ThreadResponse.Thread.Item.Media.VideoVersions videoVersions : media.getVideoVersions()) {
                    if (videoVersions.getWidth() > max) {
                        max = videoVersions.getWidth();
                        url = videoVersions.getUrl();
                    }
                }
                break;
        }
        return url;
    }

    private String getFilename(String url) {
        String path;
        try {
            path = new URL(url).getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            path = url;
        }
        Log.d(new File(path).getName());
        return new File(path).getName();
    }

    /**
     * A null cursor asks for the first page. For a null or empty id no request is made and no
     * callback reaches the subscriber.
     */
    private void getThreadPage(final String threadId, @Nullable String cursor, String direction, final Subscriber<? super List<ThreadResponse.Thread.Item>> subscriber) {
        if (threadId != null && !threadId.isEmpty()) {
            // Cancels any earlier request before the field is reused for the next page.
            if (mSubscription != null) mSubscription.unsubscribe();

            mSubscription = getThreadObservable(threadId, cursor, direction)
                    .subscribe(new Subscriber<Response<ThreadResponse>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }

                @Override
                public void onNext(Response<ThreadResponse> threadResponseResponse) {
                    // A reply counts as success only with HTTP 200 and a body status of "ok";
                    // anything else ends the stream with an error.
                    if (threadResponseResponse.code() == 200 &&
                            threadResponseResponse.body().getStatus().equals("ok")) {
                        ThreadResponse.Thread thread = threadResponseResponse.body().getThread();
                        // A successful reply with no thread completes the stream without emitting
                        // items.
                        if (thread != null) subscriber.onNext(thread.getItems());
                        if (thread != null && thread.hasOlder())
                            getThreadPage(threadId, thread.getCursor(), "older", subscriber);
                        else
                            subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Throwable("getThreadPage():error"));
                    }
                }
            });
        }
    }

    /**
     * The request runs on the IO scheduler and results come back on the main thread, so
     * subscribers may touch views directly.
     */
    private Observable<Response<ThreadResponse>> getThreadObservable(String threadId, String cursor, String direction) {
        return mDataManager.getThread(threadId, cursor, direction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void attachView(ThreadMvpView mvpView) {
        mMvpView = mvpView;
    }

    @Override
    public void detachView() {
        mMvpView = null;
        if (mSubscription != null) mSubscription.unsubscribe();
        mDownloads.clear();
    }
}
