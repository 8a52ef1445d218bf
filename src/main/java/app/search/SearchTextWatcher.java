/*
 * Only afterTextChanged acts; the other two callbacks are empty. When the box is blank after
 * trimming and a query was in effect, it clears the query and resets to page 1 before calling
 * loadGames, so the first unfiltered page is fetched.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;

import app.store.GamesFragment;

// Kind 1: GamesFragment's search box. Emptying the box brings back the unfiltered list.
public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    public final GamesFragment fragment;

    public SearchTextWatcher(int kind, GamesFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Text of only whitespace counts as empty. The searchQuery check prevents a reload on
        // every edit while the box stays blank.
        if (s.toString().trim().isEmpty() && !fragment.searchQuery.isEmpty()) {
            fragment.searchQuery = "";
            fragment.currentPage = 1;
            fragment.loadGames();
        }
    }
}
