/*
 * An OkHttp interceptor that sends each request on with its method, URL and body kept but its
 * headers replaced. The new headers are the fixed client set plus a Cookie header read from the
 * application's cookie manager.
 */
package io.syteno.dmsaverforinsta.data.remote;

import android.support.annotation.NonNull;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Log.d("request");
        Response response;
        try {
            Request.Builder builder = newBuilder(chain);
            // headers() swaps out every header the request already had, so only the fixed pairs
            // and the cookie remain and any header set on the incoming request is dropped.
            Request request = builder
                    .headers(okhttp3.Headers.of(Headers.Client.add(
                            "Cookie", DmSaverApplication.getInstance().getCookieManager().getCookie())))
                    .build();
            response = chain.proceed(request);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return response;
    }

    @NonNull
    private Request.Builder newBuilder(Chain chain) {
        // Copies the request while passing its own method and body back in, so a request with a
        // body keeps it after rebuilding.
        return chain.request().newBuilder().method(chain.request().method(), chain.request().body());
    }
}
