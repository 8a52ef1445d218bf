/*
 * Shows a full-screen splash layout when the activity is the root of its task, fading in the logo,
 * title and subtitle in a staggered sequence. It then posts a delayed callback after 2.5 seconds.
 * When launched on top of an existing task, it finishes at once without drawing anything.
 */
package org.dratelin.vrapp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.b_2;

import app.ui.LocaleBaseActivity;

import org.dratelin.store.R;

public class SplashActivity extends LocaleBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Jika activity ini bukan root task, tutup saja
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // The window flag hides the status bar, and the decor view flags below also hide
        // navigation, with sticky immersive letting swiped-in bars hide again.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        setContentView(R.layout.activity_splash);

        ImageView splashLogo = findViewById(R.id.ivSplashImage);
        TextView title = findViewById(R.id.tvSplashTitle);
        TextView subtitle = findViewById(R.id.tvSplashSubtitle);


        // findViewById returns null when the id is absent from the layout, so each animation is
        // skipped rather than crashing.
        if (splashLogo != null) {
            splashLogo.setAlpha(0f);
            splashLogo.animate()
                    .alpha(1f)
                    .setDuration(800)
                    .start();
        }

        // Timing: the logo fades over 0–800 ms, the title over 400–1000 ms and the subtitle over
        // 700–1200 ms, so all three finish before the 2500 ms callback.
        if (title != null) {
            title.setAlpha(0f);
            title.animate()
                    .alpha(1f)
                    .setDuration(600)
                    .setStartDelay(400)
                    .start();
        }

        if (subtitle != null) {
            subtitle.setAlpha(0f);
            subtitle.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setStartDelay(700)
                    .start();
        }

        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the callback runs on the UI thread 2500 ms after onCreate.
        new Handler().postDelayed(new b_2(10, this), 2500);
    }
}
