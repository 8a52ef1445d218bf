/*
 * Holds the thumbnail, title and second text view of one item_history row, so HistoryAdapter can
 * fill them on each bind without searching the row's views again.
 */
package app.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.dratelin.store.R;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView titleText;
    /**
     * HistoryAdapter writes the record's path here.
     */
    public final TextView dateText;

    public HistoryViewHolder(View view) {
        super(view);
        this.thumbnail = (ImageView) view.findViewById(R.id.ivHistoryThumb);
        this.titleText = (TextView) view.findViewById(R.id.tvHistoryTitle);
        this.dateText = (TextView) view.findViewById(R.id.tvHistoryDate);
    }
}
