package app.store;

import android.widget.Toast;

import java.net.URLEncoder;
import java.util.List;

import downloader.AccountSession;
import org.json.JSONArray;
import org.json.JSONObject;
import org.dratelin.vrapp.models.Game;

public final class GameLoaderTask implements Runnable {
    public final int action;
    public final GamesFragment obj;
    
public GameLoaderTask(GamesFragment fragment, int action) {
    this.action = action;
    obj = fragment;
}
        
@Override
public void run() {
switch (action) {
                case 0:
                if (obj.gameAdapter != null) obj.gameAdapter.notifyDataSetChanged();
	                break;
	            case 1:
                try {
                    AccountSession session = AccountSession.getInstance(obj.requireContext());
                    StringBuilder args = new StringBuilder();
                    args.append("page=").append(obj.currentPage).append("&per_page=20");
                    if (!obj.searchQuery.isEmpty()) {
                        args.append("&search=").append(URLEncoder.encode(obj.searchQuery, "UTF-8"));
                    }
                    if (!obj.filterTab.equals("all")) {
                        args.append("&category=").append(obj.filterTab);
                    }
                    if (!obj.sortOrder.isEmpty()) {
                        args.append("&sort=").append(obj.sortOrder);
                    }
                    if (obj.sectionCategory != null && !obj.sectionCategory.isEmpty()) {
                        args.append("&section_category=").append(obj.sectionCategory);
                    }
                    JSONObject response = session.post("games", args.toString());
                    JSONArray array = response.optJSONArray("games");
                    obj.totalPages = response.optInt("total_pages", 1);
                    List<Game> gamesList = Game.fromJsonArray(array);
                    if (obj.isAdded()) {
                        obj.requireActivity().runOnUiThread(new androidx.core.content.res.a_2(8, obj, gamesList));
                    }
                } catch (Exception e) {
                    if (obj.isAdded()) {
                        Runnable ERROR_RUNNABLE = new GameLoaderTask(obj, 2);
                        obj.requireActivity().runOnUiThread(ERROR_RUNNABLE);
                    }
                }
	                    break;
	                case 2:
                obj.swipeRefresh.setRefreshing(false);
                Toast.makeText(obj.requireContext(), "Failed to load games", Toast.LENGTH_SHORT).show();
                        break;
                default:
                if (obj.gameAdapter != null) obj.gameAdapter.notifyDataSetChanged();
	    }
	}
}
