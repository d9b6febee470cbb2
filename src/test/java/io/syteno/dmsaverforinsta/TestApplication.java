/*
 * Points the API base property at the local server, which this call starts, before the base
 * application's onCreate runs.
 */
package io.syteno.dmsaverforinsta;

/**
 * The app as it is, with its API base URL pointed at the tests' local server first.
 */
public class TestApplication extends DmSaverApplication {
    @Override
    public void onCreate() {
        System.setProperty("insta.endpoint", TestServer.url("/api/v1/"));
        super.onCreate();
    }
}
