/*
 * Inbox screen and account switcher. onCreate wires up the list, the spinner and the ads, then
 * attaches MainPresenter and asks it for the inbox and the user info; the presenter answers
 * through the MainMvpView methods. The account list comes from the local USER table once the user
 * info arrives. Switching account writes that account's cookie into CookieManager and restarts the
 * activity, so all later loads use it. Signing out and adding an account both lead to
 * LoginActivity.
 */
package io.syteno.dmsaverforinsta.ui.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.syteno.dmsaverforinsta.DmSaverApplication;
import io.syteno.dmsaverforinsta.R;
import io.syteno.dmsaverforinsta.data.local.User;
import io.syteno.dmsaverforinsta.data.model.InboxResponse;
import io.syteno.dmsaverforinsta.data.model.UserInfoResponse;
import io.syteno.dmsaverforinsta.ui.LoginActivity;
import io.syteno.dmsaverforinsta.ui.base.BaseActivity;
import io.syteno.dmsaverforinsta.ui.thread.ThreadActivity;
import io.syteno.dmsaverforinsta.ui.widget.AwesomeSpinner;
import io.syteno.dmsaverforinsta.ui.widget.RecyclerItemClickListener;
import io.syteno.dmsaverforinsta.util.AdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: every thread of the current account, and the accounts in the toolbar's spinner.
 */
public class MainActivity extends BaseActivity implements MainMvpView {

    /**
     * Made with the activity, attached in onCreate and detached in onDestroy.
     */
    private final MainPresenter mMainPresenter = new MainPresenter();

    private InboxAdapter mInboxAdapter;
    private AwesomeSpinner mSpinner;
    private TextView mTextError;
    private TextView mTextEmpty;
    private ProgressBar mProgressBar;

    /**
     * The stored accounts in the spinner's order, and the current one's name once known.
     */
    private List<User> mUsers = new ArrayList<>();
    private String mUsername;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mSpinner = (AwesomeSpinner) findViewById(R.id.spinner_accounts);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTextError = (TextView) findViewById(R.id.text_error);
        mTextEmpty = (TextView) findViewById(R.id.text_not_found);
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.list_inbox);
        mInboxAdapter = new InboxAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(mInboxAdapter);
        // The listener supplies the row's adapter position; a tap opens ThreadActivity with that
        // thread's id and title.
        recycler.addOnItemTouchListener(new RecyclerItemClickListener(this, recycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                InboxResponse.Inbox.Thread thread = mInboxAdapter.getItem(position);
                Intent intent = ThreadActivity.getStartIntent(MainActivity.this);
                intent.putExtra(ThreadActivity.THREAD_ID_KEY, thread.getId());
                intent.putExtra(ThreadActivity.TITLE_KEY, thread.getTitle());
                startActivity(intent);
            }

            // Long presses do nothing on this screen.
            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        mSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccounts();
            }
        });

        // The ad key comes from string resources, and setup happens before any data loads.
        AdUtils.initialize(this, getString(R.string.appodeal_key));

        // The view is attached before the loads, so their answers have a screen to reach.
        mMainPresenter.attachView(this);
        mMainPresenter.loadInbox();
        // The spinner is filled only when this load answers through showUserInfo.
        mMainPresenter.loadUserInfo();
    }

    /**
     * Lists the stored accounts, then an entry that adds one. Choosing another account switches
     * to its cookie.
     */
    private void showAccounts() {
        // Anchored to the spinner, so the menu opens from it.
        PopupMenu popup = new PopupMenu(this, mSpinner);
        for (int i = 0; i < mUsers.size(); i++) {
            // Each item's id and order equal its index in mUsers, so a click maps straight back to
            // its account; with two accounts, ids 0 and 1 pick them.
            popup.getMenu().add(Menu.NONE, i, i, mUsers.get(i).getUsername());
        }
        // The add entry takes id mUsers.size(), one past the last account, for example 2 when two
        // accounts are stored.
        popup.getMenu().add(Menu.NONE, mUsers.size(), mUsers.size(), R.string.action_add_account);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // LoginActivity starts on top, leaving this screen in the back stack.
                if (id == mUsers.size()) {
                    startActivity(LoginActivity.getStartIntent(MainActivity.this));
                } else if (id != mSpinner.getCurrentId()) {
                    // The cookie is written before the reload, so the new activity loads the
                    // chosen account's inbox.
                    DmSaverApplication.getInstance().getCookieManager().setCookie(mUsers.get(id).getCookie());
                    reloadActivity();
                }
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Turns the arrow back however the menu ends, whether by a choice or by dismissal.
                mSpinner.rotate(0);
            }
        });
        // The arrow stays turned while the menu is open.
        mSpinner.rotate(180);
        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Signing out needs the account's name, known once its info has loaded.
        if (item.getItemId() == R.id.action_sign_out && mUsername != null) {
            mMainPresenter.signOut(mUsername);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            // A new load hides any earlier error or empty message.
            mTextError.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
            // The bar only appears over an empty list; a load that adds more threads keeps the
            // existing rows in view without it.
            if (mInboxAdapter.getItemCount() == 0)
                mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showInbox(List<InboxResponse.Inbox.Thread> threads, boolean append) {
        if (append) {
            mInboxAdapter.addThreads(threads);
        } else {
            mInboxAdapter.setThreads(threads);
        }
    }

    @Override
    public void showEmpty() {
        // Hidden again when the next load calls showProgress(true).
        mTextEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        mTextError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUserInfo(UserInfoResponse.User user) {
        // Stored for sign-out, which onOptionsItemSelected ignores until this value arrives.
        mUsername = user.getUsername();
        // Rows are read again on every call, so an account saved since the last call is included.
        mUsers = DmSaverApplication.getInstance().getDaoSession().getUserDao().loadAll();
        ArrayList<String> usernames = new ArrayList<>();
        for (User u : mUsers) {
            usernames.add(u.getUsername());
        }
        mSpinner.setContentList(usernames);
        // indexOf gives -1 when the current username is not among the stored accounts.
        mSpinner.setSelection(usernames.indexOf(mUsername));
    }

    @Override
    public void reloadActivity() {
        // A fresh MainActivity repeats every load with the cookie that is stored now.
        startActivity(getStartIntent(this));
        finish();
    }

    @Override
    public void onSignedOut() {
        // Sign-out always ends on the sign-in screen, and this screen finishes.
        startActivity(LoginActivity.getStartIntent(this));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        mMainPresenter.detachView();
    }
}
