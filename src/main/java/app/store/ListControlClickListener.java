package app.store;

import android.view.View;

import org.dratelin.store.R;
import org.dratelin.vrapp.MainActivity;

public final class ListControlClickListener implements View.OnClickListener {
    public final int action;
    public final GamesFragment obj;

public ListControlClickListener(GamesFragment fragment, int action) {
    this.action = action;
    obj = fragment;
    }

@Override
public void onClick(View view) {
    switch (action) {
    case 0:
       obj.gridMode = !obj.gridMode;
       obj.gameAdapter.showAsGrid = obj.gridMode;
       obj.setupLayoutManager();
       obj.gameAdapter.notifyDataSetChanged();
            break;
    case 1:
       if (!(obj.getActivity() instanceof MainActivity)) break;
       obj.getParentFragmentManager().beginTransaction().replace(R.id.contentFrame, new FavoritesFragment()).addToBackStack(null).commit();
            break;
    case 2:
       if (obj.currentPage > 1) {
       obj.currentPage--;
       obj.loadGames();
            }
            break;
    default:
       if (obj.currentPage < obj.totalPages) {
       obj.currentPage++;
       obj.loadGames();
    }
    }
    }
    }
