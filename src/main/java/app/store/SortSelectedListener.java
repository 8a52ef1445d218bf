/*
 * Maps the chosen sort spinner position to a sort key and reloads from page one only when the key
 * changes.
 */
package app.store;

import android.view.View;
import android.widget.AdapterView;

public final class SortSelectedListener implements AdapterView.OnItemSelectedListener {
    public final GamesFragment fragment;
    
public SortSelectedListener(GamesFragment fragment) {
    this.fragment = fragment;
}

@Override
public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    String sort;
    switch (pos) {
    case 1:
    sort = "oldest";
        break;
    case 2:
    sort = "";
        break;
    case 3:
    sort = "";
        break;
    default:
    // Position 0 and any position beyond 3 use newest.
    sort = "newest";
    }
    // Reselecting the current order makes no request.
    if (!sort.equals(fragment.sortOrder)) {
       fragment.sortOrder = sort;
       fragment.currentPage = 1;
       fragment.loadGames();
    }
}

@Override
public void onNothingSelected (AdapterView<?> parent) {}
             
 }
