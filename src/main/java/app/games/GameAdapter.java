/*
 * Binds a list of Game objects to RecyclerView rows, inflating either a grid or a list row layout
 * and filling each row's title, thumbnail, access badge, metadata, favorite star, video button and
 * install area. Each bind reads shared singletons: the FavoriteStore instance for the star,
 * InstallTracker for installed state, and DownloadManager for download tasks, so a row shows their
 * state only as of the moment it is bound. Clicks are handed to ItemClickListener and
 * VideoClickListener, which receive this adapter and read its context and callback.
 */
package app.games;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import downloader.DownloadManager;
import downloader.DownloadTask;

import app.install.FavoriteStore;
import app.install.InstallTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.dratelin.store.R;
import org.dratelin.vrapp.models.Game;

/**
 * Items are held untyped and cast to Game on bind, so every element of games must be a Game.
 */
public final class GameAdapter extends RecyclerView.Adapter {
    public final GameCallback callback;
    public final Context context;
    /**
     * The constructor keeps the caller's list as is, so later changes to it appear only after the
     * caller notifies the adapter.
     */
    public final List games;
    /**
     * Read by getItemViewType for every row: true selects the grid layout, false the list layout.
     */
    public boolean showAsGrid;

    public GameAdapter(Context context, ArrayList games, boolean showAsGrid, GameCallback callback) {
        this.context = context;
        this.games = games;
        this.showAsGrid = showAsGrid;
        this.callback = callback;
    }

    @Override
    public final int getItemCount() {
        return this.games.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row gets the same type, 1 for grid or 0 for list, which onCreateViewHolder maps to
        // a layout.
        return this.showAsGrid ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameViewHolder h = (GameViewHolder) holder;
        Game game = (Game) this.games.get(position);
        h.title.setText(game.title);
        // thumbnail must not be null; an empty value clears the image an earlier bind of this row loaded.
        if (!game.thumbnail.isEmpty()) {
            Glide.with(this.context).load(game.thumbnail).centerCrop().into(h.thumbnail);
        } else {
            Glide.with(this.context).clear(h.thumbnail);
        }
        String video;
        // Views missing from a row layout come back null from findViewById, so optional ones are
        // checked before use; 0 is View.VISIBLE and 8 is View.GONE.
        if (h.playButton != null) {
            video = game.video;
            if (video != null && !video.isEmpty()) {
                h.playButton.setVisibility(0);
                h.playButton.setAlpha(0.3f);
                // The listener gets this adapter so it can reach the context that opens the video
                // dialog.
                h.playButton.setOnClickListener(new VideoClickListener(0, this, game));
            } else {
                h.playButton.setVisibility(8);
            }
        }
        if (h.favoriteButton != null) {
            FavoriteStore favMgr;
            // The store is created lazily under a lock on the class, so concurrent first binds
            // share one instance, built from this adapter's context only the first time.
            synchronized (FavoriteStore.class) {
                if (FavoriteStore.instance == null) {
                    FavoriteStore.instance = new FavoriteStore(this.context);
                }
                favMgr = FavoriteStore.instance;
            }
            h.favoriteButton.setVisibility(0);
            // The star shows whether the game's id is in the store's set at bind time; the
            // listener toggles that membership and redraws this holder's star.
            h.favoriteButton.setImageResource(((Set) favMgr.store).contains(game.id) ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            h.favoriteButton.setOnClickListener(new ItemClickListener(favMgr, game, h, 0));
        }
        InstallTracker tracker = InstallTracker.getInstance(this.context);
        boolean isInstalled = tracker.isInstalled(game.id, game.packageName);
        android.util.Log.d("DrateLin", "Game[" + game.id + "] '" + game.title + "' pkg='" + game.packageName + "' installed=" + isInstalled);
        
        // originalType takes precedence over accessType; a switch on a null String throws
        // NullPointerException, so at least one of them must be set.
        String accessType = game.originalType != null ? game.originalType : game.accessType;
        switch (accessType) {
            case "credit":
                // A positive originalValue wins, otherwise accessValue; the int cast truncates,
                // e.g. originalValue 0 and accessValue 149.9 show 149 PTS.
                double pts = game.originalValue > 0 ? game.originalValue : game.accessValue;
                h.accessBadge.setText(((int) pts) + " PTS");
                h.accessBadge.setBackgroundColor(0xFF9C27B0);
                break;
            case "vip":
                h.accessBadge.setText("VIP");
                h.accessBadge.setBackgroundColor(0xFFFF9800);
                break;
            // Any type other than credit or vip, including an unknown one, is shown as free.
            default:
                h.accessBadge.setText("FREE");
                h.accessBadge.setBackgroundColor(0xFF4CAF50);
                break;
        }
        if (h.meta != null) {
            // Parts are appended only when present, e.g. rating 4.5, 12 ratings, version 1.2 and
            // size 800 MB give ⭐ 4.5 (12)  v1.2  📦 800 MB; version and size must not be null, and
            // the decimal separator follows the default locale.
            StringBuilder sb = new StringBuilder();
            if (game.rating > 0) sb.append("⭐ ").append(String.format("%.1f", game.rating));
            if (game.ratingCount > 0) sb.append(" (").append(game.ratingCount).append(")");
            if (!game.version.isEmpty()) sb.append("  v").append(game.version);
            if (!game.size.isEmpty()) sb.append("  📦 ").append(game.size);
            h.meta.setText(sb.toString());
        }
        // The date view is written only when dateAdded is non-empty, and dateAdded must not be
        // null.
        if (h.date != null && !game.dateAdded.isEmpty()) {
            h.date.setText(game.dateAdded);
        }
        DownloadManager dlManager;
        dlManager = DownloadManager.getInstance();
        int gid = game.id;
        // Scans the whole task list for any unfinished task of this game, separately from the
        // single task that findTask returns below.
        boolean isDownloading = false;
        for (Object item : dlManager.tasks) {
            DownloadTask t = (DownloadTask) item;
            if (t.gameId == gid && !t.done) { isDownloading = true; break; }
        }
        DownloadTask activeTask = dlManager.findTask(game.id);
        // States are tested in order and the first match wins: installed, install step after a
        // finished download, active download, unfinished task, failed task, then the plain install
        // button, so installed overrides any task still held by the manager.
        if (isInstalled) {
            h.installButton.setVisibility(0);
            h.installButton.setText(this.context.getString(R.string.installed));
            h.installButton.setEnabled(true);
            h.installButton.setClickable(false);
            h.installButton.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFFF44336));
            h.installButton.setTextColor(0xFFFFFFFF);
            h.installButton.setAllCaps(false);
            if (h.progressContainer != null) h.progressContainer.setVisibility(8);
        } else if (activeTask != null && activeTask.done && !activeTask.failed && activeTask.status != null && (activeTask.status.contains("Install") || activeTask.status.contains("Tap"))) {
            h.installButton.setVisibility(8);
            if (h.progressContainer != null) {
                h.progressContainer.setVisibility(0);
                if (h.progressPercent != null) h.progressPercent.setText(this.context.getString(R.string.installing));
                if (h.progressStatus != null) h.progressStatus.setText("");
                if (h.progressBar != null) h.progressBar.setIndeterminate(true);
            }
        } else if (isDownloading && activeTask != null) {
            h.installButton.setVisibility(8);
            if (h.progressContainer != null) {
                h.progressContainer.setVisibility(0);
                if (h.progressPercent != null) h.progressPercent.setText(activeTask.progress + "%");
                if (h.progressStatus != null) h.progressStatus.setText(activeTask.status != null ? activeTask.status : "");
                if (h.progressBar != null) { h.progressBar.setIndeterminate(false); h.progressBar.setProgress(activeTask.progress); }
            }
        } else if (activeTask != null && !activeTask.done) {
            h.installButton.setVisibility(8);
            if (h.progressContainer != null) {
                h.progressContainer.setVisibility(0);
                if (h.progressPercent != null) h.progressPercent.setText(activeTask.progress + "%");
                if (h.progressStatus != null) h.progressStatus.setText(activeTask.status != null ? activeTask.status : "");
                if (h.progressBar != null) { h.progressBar.setIndeterminate(false); h.progressBar.setProgress(activeTask.progress); }
            }
        } else if (activeTask != null && activeTask.failed) {
            // A failed task shows a retry button next to its status text, with the bar reset to 0;
            // the click handler removes that task and enqueues it again.
            h.installButton.setVisibility(0);
            h.installButton.setText(this.context.getString(R.string.retry));
            h.installButton.setEnabled(true);
            h.installButton.setClickable(true);
            h.installButton.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFFFF9800));
            h.installButton.setTextColor(0xFFFFFFFF);
            h.installButton.setAllCaps(false);
            if (h.progressContainer != null) {
                h.progressContainer.setVisibility(0);
                if (h.progressStatus != null) h.progressStatus.setText(activeTask.status != null ? activeTask.status : "");
                if (h.progressPercent != null) h.progressPercent.setText("");
                if (h.progressBar != null) { h.progressBar.setIndeterminate(false); h.progressBar.setProgress(0); }
            }
        } else {
            // Restores the drawable background and clears the tint, undoing colors that an earlier
            // state may have left on a recycled row.
            h.installButton.setVisibility(0);
            h.installButton.setText(this.context.getString(R.string.install));
            h.installButton.setBackgroundResource(R.drawable.btn_install_bg);
            h.installButton.setBackgroundTintList(null);
            h.installButton.setEnabled(true);
            h.installButton.setClickable(true);
            h.installButton.setAllCaps(false);
            if (h.progressContainer != null) h.progressContainer.setVisibility(8);
        }
        // Attached in every state; on click it restarts a failed task or else passes the game to
        // the callback.
        h.installButton.setOnClickListener(new ItemClickListener(this, dlManager, game));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 gets the grid row and any other value the list row; attachToRoot is false
        // because RecyclerView adds the view itself.
        int layoutId = viewType == 1 ? R.layout.item_game_grid : R.layout.item_game_list;
        View v = LayoutInflater.from(this.context).inflate(layoutId, parent, false);
        return new GameViewHolder(v);
    }
}
