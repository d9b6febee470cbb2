/*
 * Backs the thread grid. It holds the thread's items in a list and the selected positions in a
 * sparse boolean map keyed by position, and it binds media items into cells using their smallest
 * image version. The activity reads selections back as positions and resolves them through
 * getItem.
 */
package io.syteno.dmsaverforinsta.ui.thread;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import io.syteno.dmsaverforinsta.R;
import io.syteno.dmsaverforinsta.data.model.ThreadResponse.Thread;
import io.syteno.dmsaverforinsta.ui.widget.ItemView;

import java.util.ArrayList;
import java.util.List;

public class ThreadAdapter extends RecyclerView.Adapter<ThreadAdapter.ThreadHolder> {

    private List<Thread.Item> mItems;
    private SparseBooleanArray mSelectedItems;

    public ThreadAdapter() {
        mItems = new ArrayList<>();
        mSelectedItems = new SparseBooleanArray();
    }

    /**
     * The given list is used as is, so addItems appends to the caller's own list.
     */
    public ThreadAdapter(List<Thread.Item> items) {
        mItems = items;
        mSelectedItems = new SparseBooleanArray();
    }

    public void setItems(List<Thread.Item> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void addItems(List<Thread.Item> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * A negative position is clamped to 0, so -1 returns the first item; a position past the end
     * still throws.
     */
    public Thread.Item getItem(int position) {
        if (position < 0) position = 0;
        return mItems.get(position);
    }

    @Override
    public ThreadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_thread, parent, false);

        return new ThreadHolder(view);
    }

    @Override
    public void onBindViewHolder(ThreadHolder holder, int position) {
        // Only items of type "media" are bound; items of other types leave the cell as it was.
        if (mItems.get(position).getType().equals("media")) {
            holder.itemView.setSelected(mSelectedItems.get(position, false));
            Thread.Item.Media m = mItems.get(position).getMedia();

            String url = "";
            // Picks the candidate with the smallest width for the thumbnail: widths 1080, 640 and
            // 320 give the 320 candidate's url. When widths are equal, the first candidate wins
            // because the comparison is strict.
            int min = Integer.MAX_VALUE;
            for (Thread.Item.Media.ImageVersions2.Candidate c : m.getImageVersions2().getCandidates()) {
                if (c.getWidth() < min) {
                    min = c.getWidth();
                    url = c.getUrl();
                }
            }

            Picasso.with(holder.itemView.getContext())
                    .load(url)
                    .placeholder(R.drawable.placeholder_loading)
                    .error(R.drawable.placeholder_loading)
                    .into(holder.media);

            // Type 2 gets a play-arrow overlay; other types clear one left by a recycled cell.
            if (m.getType() == 2)
                holder.media.setForegroundResource(R.drawable.ic_play_arrow_white_48dp);
            else
                holder.media.setForeground(null);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, with negative positions mapped to 0.
        return (position < 0) ? 0 : position;
    }

    public void toggleSelection(int pos) {
        if (pos < 0) pos = 0;
        // Unselecting deletes the key instead of storing false, so size() equals the number of
        // selected items.
        if (mSelectedItems.get(pos, false)) {
            mSelectedItems.delete(pos);
        } else {
            mSelectedItems.put(pos, true);
        }
        notifyDataSetChanged();
    }

    public void clearSelections() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    /**
     * Keys come back in ascending order, because SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(mSelectedItems.size());
        for (int i = 0; i < mSelectedItems.size(); i++) {
            items.add(mSelectedItems.keyAt(i));
        }
        return items;
    }

    class ThreadHolder extends RecyclerView.ViewHolder {

        private ItemView media;

        public ThreadHolder(View itemView) {
            super(itemView);

            itemView.setClickable(true);
            media = (ItemView) itemView.findViewById(R.id.image_media);
        }
    }
}
