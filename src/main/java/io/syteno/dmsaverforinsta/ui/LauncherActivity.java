/*
 * A start screen with no layout of its own that picks where to go: the inbox screen when the
 * stored cookie is valid, the login screen otherwise.
 */
package io.syteno.dmsaverforinsta.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.ui.base.BaseActivity;
import io.syteno.dmsaverforinsta.ui.inbox.MainActivity;

public class LauncherActivity extends BaseActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, LauncherActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;

        if (DmSaverApplication.getInstance().getCookieManager().isValid()) {
            intent = MainActivity.getStartIntent(this);
        } else {
            intent = LoginActivity.getStartIntent(this);
        }

        startActivity(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Finishes once the next activity has been launched, so pressing back from that screen
        // does not return here.
        finish();
    }

}
