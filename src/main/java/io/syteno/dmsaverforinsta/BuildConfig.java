package io.syteno.dmsaverforinsta;

/**
 * Build flags. This is a debug build, so requests and responses are logged.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
