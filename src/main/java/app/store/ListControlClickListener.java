/*
 * Click handler whose action code picks the control: 0 toggles between grid and list layout, 1
 * opens favorites, 2 goes back a page, and any other code goes forward a page.
 */
package app.store;

import android.view.View;

import org.dratelin.store.R;
import org.dratelin.vrapp.MainActivity;

public final class ListControlClickListener implements View.OnClickListener {
    public final int action;
    public final GamesFragment fragment;

public ListControlClickListener(GamesFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
    }

@Override
public void onClick(View view) {
    switch (action) {
    case 0:
       fragment.gridMode = !fragment.gridMode;
       // The adapter flag is set before the layout manager is rebuilt and the items are redrawn.
       fragment.gameAdapter.showAsGrid = fragment.gridMode;
       fragment.setupLayoutManager();
       fragment.gameAdapter.notifyDataSetChanged();
            break;
    case 1:
       // Favorites open only when the host is MainActivity, replacing contentFrame and adding a
       // back-stack entry.
       if (!(fragment.getActivity() instanceof MainActivity)) break;
       fragment.getParentFragmentManager().beginTransaction().replace(R.id.contentFrame, new FavoritesFragment()).addToBackStack(null).commit();
            break;
    case 2:
       if (fragment.currentPage > 1) {
       fragment.currentPage--;
       fragment.loadGames();
            }
            break;
    default:
       if (fragment.currentPage < fragment.totalPages) {
       fragment.currentPage++;
       fragment.loadGames();
    }
    }
    }
    }
