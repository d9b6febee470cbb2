/*
 * Holds one process-wide DataManager that forwards inbox, thread and user-info requests to an
 * InstaService and returns its Observables unchanged. init must run before getInstance returns
 * anything but null. Later calls to init are ignored, so the first InstaService passed in stays in
 * use for the life of the process.
 */
package io.syteno.dmsaverforinsta.data;

import io.syteno.dmsaverforinsta.data.model.InboxResponse;
import io.syteno.dmsaverforinsta.data.model.ThreadResponse;
import io.syteno.dmsaverforinsta.data.model.UserInfoResponse;
import io.syteno.dmsaverforinsta.data.remote.InstaService;

import retrofit2.Response;

import rx.Observable;

public class DataManager {

    private final InstaService mInstaService;

    private static DataManager mInstance;

    private DataManager(InstaService instaService) {
        mInstaService = instaService;
    }

    /**
     * @return DataManager's instance if it was initialised before.
     * Otherwise null.
     */
    public static DataManager getInstance() {
        return mInstance;
    }

    public static void init(InstaService instaService) {
        // Only the first call builds the instance; a later call, even with another service, leaves
        // the existing one in place.
        if (mInstance == null) {
            mInstance = new DataManager(instaService);
        }
    }

    /**
     * cursor and direction pass straight through to Retrofit, which drops a query parameter whose
     * value is null.
     */
    public Observable<Response<InboxResponse>> getInbox(String cursor, String direction) {
        return mInstaService.getInbox(cursor, direction);
    }

    public Observable<Response<ThreadResponse>> getThread(String threadId, String cursor, String direction) {
        return mInstaService.getThread(threadId, cursor, direction);
    }

    public Observable<Response<UserInfoResponse>> getUserInfo(String id) {
        return mInstaService.getUserInfo(id);
    }

}
