/*
 * Holds the thread list that MainActivity fills and shows each thread as a row. setThreads
 * replaces the list and addThreads appends to it, and both redraw every row. getItem maps a tapped
 * position back to its thread. Holders are recycled, so each bind first cancels and clears the
 * picture left by the row's earlier thread.
 */
package io.syteno.dmsaverforinsta.ui.inbox;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.syteno.dmsaverforinsta.R;
import io.syteno.dmsaverforinsta.data.model.InboxResponse.Inbox.Thread;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox rows: the thread's title and its first user's picture.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxHolder> {

    private final List<Thread> mThreads = new ArrayList<>();

    public void setThreads(List<Thread> threads) {
        // Clearing first means an empty list given to setThreads leaves the adapter empty.
        mThreads.clear();
        addThreads(threads);
    }

    public void addThreads(List<Thread> threads) {
        mThreads.addAll(threads);
        notifyDataSetChanged();
    }

    public Thread getItem(int position) {
        return mThreads.get(position);
    }

    @Override
    public InboxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox, parent, false);
        return new InboxHolder(view);
    }

    @Override
    public void onBindViewHolder(InboxHolder holder, int position) {
        Thread thread = mThreads.get(position);
        holder.title.setText(thread.getTitle());

        Picasso picasso = Picasso.with(holder.itemView.getContext());
        // Cancelling stops a slow load for the previous thread from landing in this reused view.
        picasso.cancelRequest(holder.picture);
        // Rows with no users, or with an anonymous picture, stay blank instead of showing a stale
        // image.
        holder.picture.setImageDrawable(null);
        // The flag is a boxed Boolean that may be null; only true hides the picture.
        if (thread.getUsers() != null && !thread.getUsers().isEmpty()) {
            // Only the first user's picture is shown, however many users the thread has.
            Thread.User user = thread.getUsers().get(0);
            if (!Boolean.TRUE.equals(user.getHasAnonymousProfilePicture())) {
                picasso.load(user.getProfilePicUrl())
                        .placeholder(R.drawable.placeholder_loading)
                        .into(holder.picture);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mThreads.size();
    }

    class InboxHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final ImageView picture;

        InboxHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text_title);
            picture = (ImageView) itemView.findViewById(R.id.image_user);
        }
    }
}
