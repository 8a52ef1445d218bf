/*
 * Handles two clicks selected by kind: 0 opens a game's video in a dialog holding a WebView, and
 * any other value clears a session's stored preferences and recreates the settings screen's
 * activity. The dialog is built in code from a title bar with a close button above a fixed-height
 * WebView, and it is sized only after it has been shown.
 */
package app.games;

import android.view.View;

import com.google.android.material.datepicker.r_2;

import downloader.AccountSession;

import org.dratelin.vrapp.MainActivity;
import org.dratelin.vrapp.models.Game;

import app.store.SettingsFragment;

import app.ui.WebViewDismissListener;

public final class VideoClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    /**
     * onClick casts owner and payload: kind 0 expects a GameAdapter and a Game, other kinds a
     * SettingsFragment and an AccountSession.
     */
    public VideoClickListener(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        Object owner = this.owner;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                GameAdapter adapter = (GameAdapter) owner;
                Game game = (Game) payload;
                android.content.Context ctx = adapter.context;
                // Nothing happens unless the adapter's context is a MainActivity, which then hosts
                // the dialog.
                if (ctx instanceof MainActivity) {
                    MainActivity activity = (MainActivity) ctx;
                    String videoUrl = game.video;
                    String gameTitle = game.title;
                    if (videoUrl == null || videoUrl.isEmpty()) return;
                    // Turn an embed link into a regular watch link
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("youtube\\.com/embed/([^?&\\s]+)").matcher(videoUrl);
                    String url = m.find() ? "https://www.youtube.com/watch?v=" + m.group(1) : videoUrl;
                    
                    android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
                    layout.setOrientation(android.widget.LinearLayout.VERTICAL);
                    layout.setBackgroundColor(0xFF1A1A1A);
                    
                    android.widget.LinearLayout titleBar = new android.widget.LinearLayout(activity);
                    titleBar.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                    titleBar.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    // Padding values are raw pixels, not dp, so they look smaller on denser
                    // screens.
                    titleBar.setPadding(24, 16, 12, 16);
                    titleBar.setBackgroundColor(0xFF222222);
                    
                    android.widget.TextView tvTitle = new android.widget.TextView(activity);
                    tvTitle.setText(gameTitle);
                    tvTitle.setTextColor(0xFFFFFFFF);
                    tvTitle.setTextSize(13);
                    tvTitle.setSingleLine(true);
                    tvTitle.setEllipsize(android.text.TextUtils.TruncateAt.END);
                    // Width 0 with weight 1 lets the title fill the space the close button leaves
                    // and be cut off with an ellipsis at the end.
                    tvTitle.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    titleBar.addView(tvTitle);
                    
                    android.widget.Button btnClose = new android.widget.Button(activity);
                    btnClose.setText("✕");
                    btnClose.setTextColor(0xFFCCCCCC);
                    btnClose.setTextSize(16);
                    btnClose.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    btnClose.setPadding(20, 8, 20, 8);
                    titleBar.addView(btnClose);
                    layout.addView(titleBar);
                    
                    android.webkit.WebView webView = new android.webkit.WebView(activity);
                    android.webkit.WebSettings ws = webView.getSettings();
                    // JavaScript and DOM storage are enabled for the page, and media may start
                    // playing without a user tap.
                    ws.setJavaScriptEnabled(true);
                    ws.setDomStorageEnabled(true);
                    ws.setMediaPlaybackRequiresUserGesture(false);
                    ws.setUserAgentString("Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
                    // Setting a WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    webView.setWebChromeClient(new android.webkit.WebChromeClient());
                    webView.setWebViewClient(new android.webkit.WebViewClient());
                    webView.loadUrl(url);
                    
                    android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 400);
                    webView.setLayoutParams(lp);
                    layout.addView(webView);
                    
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity,
                        android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                    builder.setView(layout);
                    builder.setCancelable(true);
                    android.app.AlertDialog dialog = builder.create();
                    btnClose.setOnClickListener(new r_2(4, dialog));
                    // The dialog is cancelable, so this listener runs however it closes, including
                    // back press and outside touch, and it receives the WebView.
                    dialog.setOnDismissListener(new WebViewDismissListener(webView));
                    dialog.show();
                    
                    // Window attributes are changed after show(); e.g. a screen 1080 pixels wide
                    // gives a width of 918, with the height wrapping the content.
                    if (dialog.getWindow() != null) {
                        android.view.WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
                        wlp.width = (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.85);
                        wlp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(wlp);
                        // A transparent window background leaves only the layout's own dark colors
                        // visible.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                }
                break;
            default:
                SettingsFragment fragment = (SettingsFragment) owner;
                AccountSession accountSession = (AccountSession) payload;
                // clear() then apply() removes every key in the session's preferences; apply()
                // updates memory at once and writes to disk later, so the recreated activity
                // already sees them empty.
                android.content.SharedPreferences.Editor editorEdit = ((android.content.SharedPreferences) accountSession.prefs).edit();
                editorEdit.clear();
                editorEdit.apply();
                // Recreating the host activity rebuilds its screens from the cleared state.
                fragment.requireActivity().recreate();
                break;
        }
    }
}
