/*
 * Applies the trimmed search box text as the query and reloads from page one when the keyboard's
 * search or done action fires.
 */
package app.store;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final GamesFragment fragment;
    
public SearchActionListener(GamesFragment fragment) {
    this.fragment = fragment;
}
        
@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
    fragment.searchQuery = fragment.searchInput.getText().toString().trim();
    fragment.currentPage = 1;
    fragment.loadGames();
    return true;
}
// Other actions return false, leaving them to default handling.
return false;
}
}
