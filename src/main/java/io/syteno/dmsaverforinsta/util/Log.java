/*
 * Writes debug-build-only log lines under a fixed tag, each prefixed with the calling class,
 * method and line number taken from the current thread's stack trace.
 */
package io.syteno.dmsaverforinsta.util;

import android.text.TextUtils;

import io.syteno.dmsaverforinsta.BuildConfig;

public final class Log {

    private static final String TAG = "io.syteno.dmsaverforinsta";

    public static void d(String text) {
        if (BuildConfig.DEBUG) android.util.Log.d(TAG, getLocation() + text);
    }

    // Skips stack frames up to and including this class, then reports the first caller frame.
    private static String getLocation() {
        // startsWith also matches nested classes such as Log$1, so their frames count as part of
        // this class.
        final String className = Log.class.getName();
        boolean found = false;
        for (final StackTraceElement traceElement : Thread.currentThread().getStackTrace()) {
            if (!found) {
                // Frames above the first Log frame, such as getStackTrace itself, are ignored.
                if (traceElement.getClassName().startsWith(className)) found = true;
                continue;
            }
            if (!traceElement.getClassName().startsWith(className))
                try {
                    // The class is loaded only to read its simple name; if loading fails, the next
                    // frame is tried.
                    final Class<?> clazz = Class.forName(traceElement.getClassName());
                    return "[" + getClassName(clazz) + ":" + traceElement.getMethodName() + ":" + traceElement.getLineNumber() + "]: ";
                } catch (ClassNotFoundException ignored) {
                }
        }
        // Returned when no frame outside this class follows it.
        return "[]: ";
    }

    private static String getClassName(Class<?> clazz) {
        if (clazz != null)
            return !TextUtils.isEmpty(clazz.getSimpleName()) ? clazz.getSimpleName() : getClassName(clazz.getEnclosingClass());
        return "";
    }
}
