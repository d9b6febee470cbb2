/*
 * Turns one DownloadManager download into a cold Observable: nothing is enqueued until a
 * subscription, and each subscription enqueues a new download. The result comes from the system's
 * download-complete broadcast, filtered by the enqueued id. The outcome is then read back from
 * DownloadManager's own record of that id.
 */
package io.syteno.dmsaverforinsta.data.remote;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Downloads through the system's DownloadManager and reports the finished file as an Observable.
 */
public class RxDownloader {

    private final Context mContext;
    private final DownloadManager mDownloadManager;

    private RxDownloader(Context context) {
        // Using the application context means the registered receiver holds no activity.
        mContext = context.getApplicationContext();
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Cheap to make: it holds only the application context and its DownloadManager.
     */
    public static RxDownloader getInstance(Context context) {
        // Each call makes a new object; nothing is shared between callers.
        return new RxDownloader(context);
    }

    /**
     * Enqueues the download into the public directory location under filename. On completion it
     * emits the local file's URI and completes, or errors when the download failed.
     */
    public Observable<String> download(final String url, final String filename, final int visibility,
                                       final String location) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // visibility takes DownloadManager.Request notification constants, and location
                // takes a public directory type such as Environment.DIRECTORY_DOWNLOADS.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                        .setNotificationVisibility(visibility)
                        .setDestinationInExternalPublicDir(location, filename);
                // enqueue returns at once, and the system service runs the download.
                final long id = mDownloadManager.enqueue(request);

                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The broadcast comes for every download on the device; another id, or a
                        // missing extra that reads as -1, is ignored.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;

                        // An empty cursor, such as when the record has been removed, leads to the
                        // error branch.
                        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
                        try {
                            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                    == DownloadManager.STATUS_SUCCESSFUL) {
                                // COLUMN_LOCAL_URI holds a URI string, not a plain file path.
                                subscriber.onNext(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                                subscriber.onCompleted();
                            } else {
                                // Any status other than successful ends the stream with an error
                                // that names the id and the url.
                                subscriber.onError(new IllegalStateException("download " + id + " failed: " + url));
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                };
                // Without a handler argument, onReceive runs on the main thread, so onNext and
                // onError arrive there.
                mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                // The receiver goes once the subscriber ends or is unsubscribed; the download itself
                // goes on.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        // Runs once, when the subscriber ends or unsubscribes; the enqueued
                        // download is not cancelled.
                        mContext.unregisterReceiver(receiver);
                    }
                }));
            }
        });
    }
}
