/*
 * Jumps the game list to the page number typed into pageInput when the editor action fires.
 */
package app.store;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public final class PageJumpListener implements android.widget.EditText.OnEditorActionListener {
    public final GamesFragment fragment;
    public final EditText pageInput;
    
 public PageJumpListener(GamesFragment fragment, EditText pageInput) {
     this.fragment = fragment;
     this.pageInput = pageInput;
}
        
@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
String text = pageInput.getText().toString().trim();
if (!text.isEmpty()) {
    try {
    int page = Integer.parseInt(text);
    // Numbers outside 1..totalPages are ignored; with 5 pages, entering 7 changes nothing.
    if (page >= 1 && page <= fragment.totalPages) {
    fragment.currentPage = page;
    fragment.loadGames();
    }
    } catch (NumberFormatException notAPage) {
    // too many digits for a page number: nothing to open
    }
        }
// Returns true for every action, so the event is always consumed.
return true;
    }
}
