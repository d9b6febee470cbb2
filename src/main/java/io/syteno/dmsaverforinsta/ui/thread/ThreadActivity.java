/*
 * Shows the media of one message thread as a three-column grid and lets the user save, share or
 * repost items. A tap opens a context menu for that item. A long press starts an action mode in
 * which taps toggle selection and the save action downloads every selected item. The thread id and
 * title arrive as intent extras, and the presenter's callbacks fill the adapter and toggle the
 * progress, error and empty views. Save, share and repost first require write-storage permission.
 */
package io.syteno.dmsaverforinsta.ui.thread;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.syteno.dmsaverforinsta.R;
import io.syteno.dmsaverforinsta.data.model.ThreadResponse;
import io.syteno.dmsaverforinsta.ui.base.BaseActivity;
import io.syteno.dmsaverforinsta.ui.widget.RecyclerItemClickListener;
import io.syteno.dmsaverforinsta.ui.widget.ThreadRecycler;
import io.syteno.dmsaverforinsta.util.AdUtils;
import io.syteno.dmsaverforinsta.util.InstagramUtils;
import io.syteno.dmsaverforinsta.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ThreadActivity extends BaseActivity implements ThreadMvpView, ActionMode.Callback {

    /**
     * These intent extra keys are read in onCreate. getStartIntent adds neither, so the caller
     * puts both on the returned intent.
     */
    public static final String TITLE_KEY = "io.syteno.dmsaverforinsta.TITLE_KEY";
    public static final String THREAD_ID_KEY = "io.syteno.dmsaverforinsta.THREAD_ID_KEY";
    private ThreadRecycler mThreadRecycler;
    private ThreadAdapter mThreadAdapter;

    private TextView mTextError;
    private TextView mTextEmpty;
    private ProgressBar mProgressBar;
    /**
     * Non-null only while the multi-select action mode is open; taps check it to choose between
     * toggling selection and opening the context menu.
     */
    private ActionMode mActionMode;

    private final ThreadPresenter mThreadPresenter = new ThreadPresenter();

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ThreadActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadThread is called only at the end of onCreate, after every view that the callbacks
        // touch has been found.
        mThreadPresenter.attachView(this);

        setContentView(R.layout.activity_thread);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTextError = (TextView) findViewById(R.id.text_error);
        mTextEmpty = (TextView) findViewById(R.id.text_not_found);

        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

        mThreadRecycler = (ThreadRecycler) findViewById(R.id.grid_thread);

        mThreadAdapter = new ThreadAdapter();
        mThreadRecycler.setAdapter(mThreadAdapter);
        mThreadRecycler.setLayoutManager(gridLayoutManager);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        // Spacing uses the same span count of 3 as the layout manager, so the gaps line up with
        // the columns.
        mThreadRecycler.addItemDecoration(new GridSpacingDecoration(3, spacingInPixels, false));
        mThreadRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, mThreadRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In action mode a tap toggles that position. When the count drops to zero the
                // mode is finished, which clears the selection through onDestroyActionMode. With
                // positions 2 and 5 selected, the title is built from the count "2".
                if (mActionMode != null) {
                    mThreadAdapter.toggleSelection(position);
                    view.setSelected(mThreadAdapter.getSelectedItems().contains(position));

                    if (mThreadAdapter.getSelectedItemCount() > 0) {
                        mActionMode.setTitle(getString(R.string.title_selected, String.valueOf(mThreadAdapter.getSelectedItemCount())));
                    } else mActionMode.finish();

                } else mThreadRecycler.openContextMenu(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press starts action mode only when none is open, and it selects the
                // pressed item as the first entry; inside action mode long presses do nothing.
                if (mActionMode == null) {
                    mActionMode = startSupportActionMode(ThreadActivity.this);
                    mThreadAdapter.toggleSelection(position);
                    view.setSelected(mThreadAdapter.getSelectedItems().contains(position));
                    mActionMode.setTitle(getString(R.string.title_selected, String.valueOf(mThreadAdapter.getSelectedItemCount())));


                }
            }
        }));

        registerForContextMenu(mThreadRecycler);

        Bundle b = getIntent().getExtras();
        // An empty or missing title keeps the toolbar's default title. An empty thread id skips
        // loading, which leaves the grid blank with no error or empty message.
        String title = b.getString(TITLE_KEY, "");
        if (!title.isEmpty()) toolbar.setTitle(title);


        String id = b.getString(THREAD_ID_KEY, "");

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (!id.isEmpty()) mThreadPresenter.loadThread(id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.grid_thread) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_thread, menu);
            // Shows an ad about one time in seven that the menu opens: nextInt(7) gives 0 to 6,
            // and only 3 triggers it.
            if (new Random().nextInt(7) == 3) AdUtils.show(this);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        // The position comes from the recycler's own context menu info, which openContextMenu
        // fills in.
        ThreadRecycler.RecyclerContextMenuInfo info = (ThreadRecycler.RecyclerContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        // Without storage permission the chosen action is not carried out; the permission is
        // requested and the user must pick the action again after granting it.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissionsSafely(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1337);
            result = super.onContextItemSelected(item);
        } else {
            ThreadResponse.Thread.Item.Media m = mThreadAdapter.getItem(position).getMedia();
            switch (item.getItemId()) {
                case R.id.action_share:
                    Log.d("action_share");
                    mThreadPresenter.share(m);
                    result = true;
                    break;
                case R.id.action_repost:
                    Log.d("action_repost");
                    mThreadPresenter.repost(m);
                    result = true;
                    break;
                case R.id.action_save:
                    Log.d("action_save");
                    mThreadPresenter.save(m);
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        return result;
    }

    // ActionMode Methods -----------------------------

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_action_mode_thread, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed on refresh.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_actionmode_save:
                // Without permission the mode stays open with its selection, so save can be tapped
                // again once permission is granted.
                if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissionsSafely(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1337);
                    result = true;
                } else {
                    // Positions are read before finish because finishing calls
                    // onDestroyActionMode, which clears the adapter's selection.
                    List<Integer> positions = mThreadAdapter.getSelectedItems();
                    Log.d("menu_actionmode_save");
                    mActionMode.finish();
                    List<ThreadResponse.Thread.Item.Media> medias = new ArrayList<>();
                    for (int position : positions) {
                        medias.add(mThreadAdapter.getItem(position).getMedia());
                    }
                    mThreadPresenter.downloadSelected(medias);
                    result = true;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field sends taps back to context-menu mode, and clearing selections also
        // removes the highlight from the cells.
        mActionMode = null;
        mThreadAdapter.clearSelections();
    }

    // End ActionMode Methods -----------------------------

    @Override
    public void showThread(List<ThreadResponse.Thread.Item> items) {
        mThreadAdapter.addItems(items);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            mTextError.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
            // The spinner appears only over an empty grid, so a later load leaves the existing
            // cells visible.
            if (mThreadAdapter.getItemCount() == 0)
                mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        mTextError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        mTextEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRepost(String path, String type) {
        InstagramUtils.send(this, type, Uri.parse(path));
    }

    @Override
    public void onShare(String path, String type) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The path is sent as a stream URI with the given type through a chooser, so the user
        // picks the target app.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        shareIntent.setType(type);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share_with)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This detach pairs with the attach at the top of onCreate.
        mThreadPresenter.detachView();
    }
}
