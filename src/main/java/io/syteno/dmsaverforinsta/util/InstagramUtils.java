/*
 * Starts an ACTION_SEND intent with the given MIME type and stream URI, pinned to PACKAGE so it
 * skips the chooser.
 */
package io.syteno.dmsaverforinsta.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class InstagramUtils {

    private static final String PACKAGE = "com.instagram.android";

    /**
     * Hands the file with its MIME type to the service's own app, to post it there.
     */
    public static void send(Context context, String type, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage(PACKAGE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app under PACKAGE is installed, this log line is all that happens; send
            // returns normally and the caller gets no signal.
            Log.d(PACKAGE + " is not installed");
        }
    }
}
