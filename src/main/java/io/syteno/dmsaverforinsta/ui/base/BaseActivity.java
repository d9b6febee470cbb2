/*
 * Thin wrappers over Activity's runtime permission calls, for the screens that extend this class.
 * The result of a request arrives in onRequestPermissionsResult with the same requestCode.
 */
package io.syteno.dmsaverforinsta.ui.base;

import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Runtime permission helpers shared by the screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionsSafely(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }
}
