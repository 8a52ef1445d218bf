package app.store;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final GamesFragment obj;
    
public SearchActionListener(GamesFragment fragment) {
    obj = fragment;
}
        
@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
    obj.searchQuery = obj.searchInput.getText().toString().trim();
    obj.currentPage = 1;
    obj.loadGames();
    return true;
}
return false;
}
}
