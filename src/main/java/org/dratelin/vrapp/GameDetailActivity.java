/*
 * Shows one game from a JSON string passed in the intent extra "game_json", closing at once if the
 * extra is missing or cannot be parsed into a Game. The parsed game is kept in a field and drives
 * every view: titles, hero image, access badge, a meta line, tag chips, description, screenshots
 * and the install button. Back and install clicks both go to GameDetailClickListener, told apart
 * by codes 0 and 1. onResume re-checks InstallTracker so the button switches to the installed
 * state after returning from an install.
 */
package org.dratelin.vrapp;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.ThemePrefs;
import com.bumptech.glide.Glide;

import app.install.InstallTracker;

import org.json.JSONObject;
import org.dratelin.store.R;
import org.dratelin.vrapp.models.Game;

import app.ui.GameDetailClickListener;
import app.ui.LocaleBaseActivity;

public class GameDetailActivity extends LocaleBaseActivity {

    /**
     * Null until onCreate parses the extra; onResume checks for null before touching it.
     */
    public Game game;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so this activity is created with the chosen day or night
        // theme.
        AppCompatDelegate.setDefaultNightMode(
                ThemePrefs.isDarkMode(this) ?
                        AppCompatDelegate.MODE_NIGHT_YES :
                        AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);

        // Get game from intent
        String gameJson = getIntent().getStringExtra("game_json");
        // Finishing and returning here keeps every later line from running without a game.
        if (gameJson == null) {
            finish();
            return;
        }

        // Both malformed JSON and any exception from Game.fromJson end the screen the same way.
        try {
            game = Game.fromJson(new JSONObject(gameJson));
        } catch (Exception e) {
            finish();
            return;
        }

        // Back button
        findViewById(R.id.btnBack).setOnClickListener(new GameDetailClickListener(this, 0));

        // Game title
        TextView tvDetailTitle = findViewById(R.id.tvDetailTitle);
        tvDetailTitle.setText(game.title);

        // The title appears in two places, the header and the body.
        TextView tvGameTitle = findViewById(R.id.tvGameTitle);
        tvGameTitle.setText(game.title);

        // Hero image
        if (!game.thumbnail.isEmpty()) {
            // thumbnail must be non-null; an empty one skips the load and leaves the layout's
            // default image.
            Glide.with(this).load(game.thumbnail).centerCrop().into((ImageView) findViewById(R.id.ivHero));
        }

        // Access badge
        TextView tvBadge = findViewById(R.id.tvAccessBadge);
        tvBadge.setText(game.getAccessLabel());
        // Switching on a String throws if accessType is null, so the parsed game must supply one;
        // "vip" and "credit" get their own colors and every other value, "free" included, gets the
        // default.
        switch (game.accessType) {
            case "vip":
                tvBadge.setBackgroundColor(0xFFFF9800);
                break;
            case "credit":
                tvBadge.setBackgroundColor(0xFF9C27B0);
                break;
            default:
                tvBadge.setBackgroundColor(0xFF4CAF50);
                break;
        }

        // Meta info
        StringBuilder meta = new StringBuilder();
        // Each part is added only when present, e.g. rating 4.46, ratingCount 12, version "1.2",
        // empty size gives "⭐ 4.5 (12 ratings)  •  Version: 1.2"; the format uses the default
        // locale, so the decimal separator can be a comma.
        if (game.rating > 0) meta.append("⭐ ").append(String.format("%.1f", game.rating));
        if (game.ratingCount > 0) meta.append(" (").append(game.ratingCount).append(" ratings)");
        if (!game.version.isEmpty()) meta.append("  •  Version: ").append(game.version);
        if (!game.size.isEmpty()) meta.append("  •  Size: ").append(game.size);
        ((TextView) findViewById(R.id.tvGameMeta)).setText(meta.toString());

        // Tags
        LinearLayout tagsContainer = findViewById(R.id.tagsContainer);
        for (String tag : game.tags) {
            // One chip per tag; padding and margin are raw pixels, while the text size of 11 is in
            // sp.
            TextView tv = new TextView(this);
            tv.setText(tag);
            tv.setTextSize(11);
            tv.setTextColor(0xFF4CAF50);
            tv.setBackgroundColor(0x1A4CAF50);
            tv.setPadding(12, 4, 12, 4);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(8);
            tv.setLayoutParams(lp);
            tagsContainer.addView(tv);
        }

        // Description
        if (!game.description.isEmpty()) {
            ((TextView) findViewById(R.id.tvDescription)).setText(game.description);
        }

        // Screenshots
        if (!game.screenshots.isEmpty()) {
            // Both the label and the scroll row are made visible only here, when at least one
            // screenshot exists.
            findViewById(R.id.tvScreenshotsLabel).setVisibility(android.view.View.VISIBLE);
            findViewById(R.id.screenshotsScroll).setVisibility(android.view.View.VISIBLE);
            LinearLayout screenshotsContainer = findViewById(R.id.screenshotsContainer);
            for (String url : game.screenshots) {
                ImageView iv = new ImageView(this);
                // Each thumbnail is a fixed 320 by 180 pixel box, a 16:9 frame that centerCrop
                // fills.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(320, 180);
                lp.setMarginEnd(8);
                iv.setLayoutParams(lp);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The flat background shows behind the image until Glide draws it.
                iv.setBackgroundColor(0xFFE0E0E0);
                Glide.with(this).load(url).centerCrop().into(iv);
                screenshotsContainer.addView(iv);
            }
        }

        // Install button
        Button btnInstall = findViewById(R.id.btnInstall);

        // The installed check comes first, so an installed game shows the installed label whatever
        // its access type.
        if (InstallTracker.getInstance(this)
                .isInstalled(game.id, game.packageName)) {
            btnInstall.setText("✓ " + getString(R.string.installed));
            btnInstall.setEnabled(true);
            btnInstall.setClickable(false);
            btnInstall.setBackgroundTintList(
                    ColorStateList.valueOf(0xFFF44336));
            btnInstall.setTextColor(0xFFFFFFFF);
        } else if (game.accessAllowed || game.accessType.equals("free")) {
            btnInstall.setText("⬇ INSTALL");
            btnInstall.setBackgroundResource(R.drawable.btn_install_bg);
        } else {
            // A locked game with any access type other than "vip" or "credit" keeps the layout's
            // default button text.
            if (game.accessType.equals("vip")) {
                btnInstall.setText("⭐ VIP REQUIRED");
                btnInstall.setBackgroundColor(0xFFFF9800);
            } else if (game.accessType.equals("credit")) {
                // The cast drops the fraction, so an accessValue of 49.9 shows "💎 49 POINTS".
                btnInstall.setText("💎 " + (int) game.accessValue + " POINTS");
                btnInstall.setBackgroundColor(0xFF9C27B0);
            }
        }

        // One listener code serves every button state.
        btnInstall.setOnClickListener(new GameDetailClickListener(this, 1));

        // Start background task for this screen
        new Thread(new androidx.fragment.app.b_2(9, this)).start();
    }

    @Override
    public final void onResume() {
        // Pending installs are checked before isInstalled so an install finished while away
        // counts; the button only ever moves to the installed state here, never back.
        super.onResume();
        // Check if just installed
        if (game != null) {
            InstallTracker tracker =
                    InstallTracker.getInstance(this);
            tracker.checkPendingInstalls();
            boolean isInstalled = tracker.isInstalled(game.id, game.packageName);
            Button btnInstall = findViewById(R.id.btnInstall);
            if (isInstalled && btnInstall != null) {
                btnInstall.setText("✓ " + getString(R.string.installed));
                btnInstall.setEnabled(true);
                btnInstall.setClickable(false);
                btnInstall.setBackgroundTintList(
                        ColorStateList.valueOf(0xFFF44336));
                btnInstall.setTextColor(0xFFFFFFFF);
            }
        }
    }
}
