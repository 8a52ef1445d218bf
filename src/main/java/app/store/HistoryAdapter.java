/*
 * Shows HistoryFragment's items list and reads it from the fragment on every call instead of
 * holding a list of its own. Because of this, the clear-and-refill in loadHistory followed by
 * notifyDataSetChanged is enough to refresh the rows.
 */
package app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.dratelin.store.R;

import app.install.ItemRecord;

public final class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
    public final HistoryFragment fragment;

    public HistoryAdapter(HistoryFragment historyFragment) {
        this.fragment = historyFragment;
    }

    @Override
    public final int getItemCount() {
        // The count comes from the fragment's live list.
        return this.fragment.items.size();
    }

    @Override
    public final void onBindViewHolder(HistoryViewHolder historyViewHolder, int position) {
        HistoryViewHolder viewHolder = historyViewHolder;
        HistoryFragment historyFragment = this.fragment;
        ItemRecord item = (ItemRecord) historyFragment.items.get(position);
        viewHolder.titleText.setText(item.name);
        // The second text view, whose id names a date, is filled with the record's path.
        viewHolder.dateText.setText(item.path);
        String slug = item.slug;
        // A null or empty slug clears the image an earlier bind of this row loaded, and loads none.
        if (slug == null || slug.isEmpty()) {
            com.bumptech.glide.Glide.with(historyFragment.requireContext()).clear(viewHolder.thumbnail);
            return;
        }
        Context context = historyFragment.requireContext();
        // The slug is passed to Glide as the image source, and centerCrop fills the thumbnail.
        com.bumptech.glide.Glide.with(context).load(item.slug).centerCrop().into(viewHolder.thumbnail);
    }

    @Override
    public final HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated against the parent to get its layout params but is not attached,
        // because RecyclerView attaches rows itself.
        return new HistoryViewHolder(LayoutInflater.from(this.fragment.requireContext()).inflate(R.layout.item_history, viewGroup, false));
    }
}
