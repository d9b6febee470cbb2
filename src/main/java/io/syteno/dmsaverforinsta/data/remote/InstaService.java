/*
 * Retrofit interface for three GET calls on the mobile API: the direct inbox, one thread by id,
 * and a user's info. Each returns an RxJava Observable of the full Retrofit Response, so callers
 * can read the status code and headers as well as the parsed model.
 */
package io.syteno.dmsaverforinsta.data.remote;

import android.support.annotation.Nullable;

import io.syteno.dmsaverforinsta.data.model.InboxResponse;
import io.syteno.dmsaverforinsta.data.model.ThreadResponse;
import io.syteno.dmsaverforinsta.data.model.UserInfoResponse;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface InstaService {

    /**
     * Base URL; the trailing slash lets the relative paths below resolve beneath api/v1.
     */
    String ENDPOINT = "https://i.instagram.com/api/v1/";

    @GET("direct_v2/inbox/")
    Observable<Response<InboxResponse>> getInbox(@Query("cursor") @Nullable String cursor, @Query("direction") @Nullable String direction);

    @GET("direct_v2/threads/{thread_id}/")
    Observable<Response<ThreadResponse>> getThread(@Path("thread_id") String threadId, @Query("cursor") @Nullable String cursor, @Query("direction") @Nullable String direction);

    @GET("users/{user_id}/info/")
    Observable<Response<UserInfoResponse>> getUserInfo(@Path("user_id") String id);

}
