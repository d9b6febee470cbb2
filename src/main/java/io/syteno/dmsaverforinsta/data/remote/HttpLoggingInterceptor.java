/*
 * An OkHttp interceptor that writes the outgoing URL and headers, then the response code, headers
 * and full body, to the debug log. Reading the body consumes it, so the interceptor rebuilds the
 * response around the text it read before returning it down the chain.
 */
package io.syteno.dmsaverforinsta.data.remote;

import io.syteno.dmsaverforinsta.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpLoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Log.d("**********************       REQUEST START     **********************");
        Log.d("REQUEST URL -> " + request.url().toString());
        Log.d("REQUEST HEADERS -> " + request.headers());
        Log.d("**********************       REQUEST END     **********************");

        Response response;
        try {
            response = chain.proceed(chain.request());

            Log.d("**********************       RESPONSE START     **********************");
            Log.d("RESPONSE CODE -> " + response.code());
            Log.d("RESPONSE HEADERS -> " + response.headers());

            // string() reads the whole body into memory and consumes its stream, so the original
            // body cannot be read again after this line.
            String responseString = response.body().string();
            Log.d("RESPONSE BODY -> " + responseString);
            Log.d("**********************       RESPONSE END     **********************");


            // Wraps the saved text in a new body with the same content type, so Retrofit can still
            // parse the response; without this the caller would get a body that was already
            // consumed.
            response = response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), responseString))
                    .build();

        } catch (IOException e) {
            e.printStackTrace();
            // On IOException, the error goes on to the caller.
            throw e;
        }
        return response;
    }
}
