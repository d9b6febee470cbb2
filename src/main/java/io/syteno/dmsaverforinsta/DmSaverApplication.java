/*
 * Builds the process-wide objects once, in onCreate: the cookie store, a greenDAO session over the
 * "dmsaver-db" database, and a Retrofit service. Every request of that service passes through
 * RequestInterceptor and then HttpLoggingInterceptor. Screens reach the cookie store and the
 * session through the static instance, so they depend on onCreate having run first. The service
 * goes to DataManager.init, and the base URL falls back to InstaService.ENDPOINT when the property
 * is unset.
 */
package io.syteno.dmsaverforinsta;

import android.app.Application;

import io.syteno.dmsaverforinsta.data.DataManager;
import io.syteno.dmsaverforinsta.data.local.CookieManager;
import io.syteno.dmsaverforinsta.data.local.DaoMaster;
import io.syteno.dmsaverforinsta.data.local.DaoSession;
import io.syteno.dmsaverforinsta.data.remote.HttpLoggingInterceptor;
import io.syteno.dmsaverforinsta.data.remote.InstaService;
import io.syteno.dmsaverforinsta.data.remote.RequestInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Joins the app's parts: the cookie store, the local user table and the API service behind
 * DataManager. The system property insta.endpoint replaces the API base URL.
 */
public class DmSaverApplication extends Application {

    /**
     * Set in onCreate and null before it; getInstance returns whatever is held at that moment.
     */
    private static DmSaverApplication mInstance;

    private CookieManager mCookieManager;
    private DaoSession mDaoSession;

    public static DmSaverApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        mCookieManager = new CookieManager(this);
        // getWritableDb opens the file or creates it at startup; OpenHelper.onCreate makes the
        // tables only for a new file.
        mDaoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "dmsaver-db").getWritableDb()).newSession();

        // RequestInterceptor sets the headers first, so the logging interceptor shows them.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(new HttpLoggingInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("insta.endpoint", InstaService.ENDPOINT))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // DataManager receives the only service instance built here.
        DataManager.init(retrofit.create(InstaService.class));
    }

    public CookieManager getCookieManager() {
        return mCookieManager;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
