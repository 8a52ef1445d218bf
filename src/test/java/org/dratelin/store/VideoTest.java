/*
 * Tests the trailer dialog opened by a game row's play button. play clicks ivPlayBtn on a row from
 * BrowseTest and returns the dialog just shown. web finds that dialog's WebView through
 * SidebarTest.find and returns its Robolectric shadow. The tests check the loaded URL and that
 * closing by button or Back loads about:blank and destroys the WebView. They also check the
 * embed-to-watch link rewrite and that an empty video hides the play button.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.dratelin.vrapp.MainActivity;
import org.dratelin.vrapp.models.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** A row's play button opens the video dialog; closing it releases the WebView. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    static AlertDialog play(MainActivity main, int pos) {
        BrowseTest.row(main, pos).findViewById(R.id.ivPlayBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static ShadowWebView web(AlertDialog dialog) {
        return shadowOf(SidebarTest.find(shadowOf(dialog).getView(), WebView.class));
    }

    @Test
    public void playButtonOpensVideoAndCloseReleasesIt() throws Exception {
        MainActivity main = BrowseTest.start();
        Game game = BrowseTest.rows(main).get(0);
        AlertDialog dialog = play(main, 0);
        View view = shadowOf(dialog).getView();
        // The first TextView in the dialog's layout holds the game title, and further down the
        // first Button closes the dialog.
        assertEquals(game.title, SidebarTest.find(view, TextView.class).getText().toString());
        ShadowWebView web = web(dialog);
        assertEquals(game.video, web.getLastLoadedUrl());
        SidebarTest.find(view, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertTrue(web.wasDestroyCalled());
    }

    /** Back releases it too; an embed link plays as a watch link; a game without video has no button. */
    @Test
    public void backEmbedLinksAndNoVideo() throws Exception {
        MainActivity main = BrowseTest.start();
        // The row's model is changed in place before the click, so the dialog gets the embed form:
        // id Ab3_x is kept, the rel query dropped, and watch?v=Ab3_x loaded.
        BrowseTest.rows(main).get(1).video = "https://www.youtube.com/embed/Ab3_x?rel=0";
        AlertDialog dialog = play(main, 1);
        ShadowWebView web = web(dialog);
        assertEquals("https://www.youtube.com/watch?v=Ab3_x", web.getLastLoadedUrl());
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(web.wasDestroyCalled());

        BrowseTest.rows(main).get(2).video = "";
        // The adapter is told the data changed, so row 2 is rebound with the empty video and its
        // play button becomes GONE.
        BrowseTest.fragment(main).gameAdapter.notifyDataSetChanged();
        assertEquals(View.GONE, BrowseTest.row(main, 2).findViewById(R.id.ivPlayBtn).getVisibility());
    }
}
