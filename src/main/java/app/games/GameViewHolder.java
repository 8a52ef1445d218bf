/*
 * Looks up a row's child views once, when the holder is created, so the adapter can fill them on
 * each bind without searching again. Both layouts must contain the title, thumbnail, access badge
 * and install button, because the adapter uses these without checks; the other views may be absent
 * and are then null.
 */
package app.games;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.dratelin.store.R;

public final class GameViewHolder extends RecyclerView.ViewHolder {
    public final TextView accessBadge;
    public final Button installButton;
    public final TextView meta;
    public final TextView date;
    public final ProgressBar progressBar;
    public final View progressContainer;
    public final TextView progressPercent;
    public final TextView progressStatus;
    public final TextView title;
    public final ImageView thumbnail;
    public final ImageView favoriteButton;
    public final ImageView playButton;

    public GameViewHolder(View v) {
        super(v);
        this.thumbnail = (ImageView) v.findViewById(R.id.ivThumb);
        this.playButton = (ImageView) v.findViewById(R.id.ivPlayBtn);
        this.title = (TextView) v.findViewById(R.id.tvTitle);
        this.accessBadge = (TextView) v.findViewById(R.id.tvAccessBadge);
        this.meta = (TextView) v.findViewById(R.id.tvMeta);
        this.date = (TextView) v.findViewById(R.id.tvDate);
        this.installButton = (Button) v.findViewById(R.id.btnInstall);
        this.favoriteButton = (ImageView) v.findViewById(R.id.btnFavorite);
        android.widget.LinearLayout tagsContainer = (android.widget.LinearLayout) v.findViewById(R.id.tagsContainer);
        // The container is shown or hidden as a whole, while the percent text, status text and bar
        // inside it are filled separately.
        this.progressContainer = v.findViewById(R.id.progressContainer);
        this.progressPercent = (TextView) v.findViewById(R.id.tvProgressPercent);
        this.progressStatus = (TextView) v.findViewById(R.id.tvProgressStatus);
        this.progressBar = (ProgressBar) v.findViewById(R.id.progressBarInline);
    }
}
