/*
 * When the dialog hosting a WebView closes, blanks its page and then destroys it, after which the
 * WebView must not be used.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.WebView;

// WebViewDismissListener — OnDismissListener chamado quando o diálogo do WebView fecha.

public final class WebViewDismissListener implements DialogInterface.OnDismissListener {

    public final WebView webView;

    public WebViewDismissListener(WebView wv) {
        webView = wv;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        webView.loadUrl("about:blank");
        webView.destroy();
    }
}
