/*
 * A single Runnable class whose action code selects the work. Code 0 and any unknown code refresh
 * the games adapter. Code 1 fetches one page of games from the games endpoint and posts the parsed
 * list to the UI thread with runOnUiThread; on failure it queues code 2 there instead. Code 2
 * stops the refresh spinner and shows a failure toast.
 */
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
    public final GamesFragment fragment;
    
public GameLoaderTask(GamesFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
}
        
@Override
public void run() {
switch (action) {
                case 0:
                if (fragment.gameAdapter != null) fragment.gameAdapter.notifyDataSetChanged();
	                break;
	            case 1:
                try {
                    AccountSession session = AccountSession.getInstance(fragment.requireContext());
                    StringBuilder args = new StringBuilder();
                    // Example: page 3, search vr games, filter vip and sort newest give
                    // page=3&per_page=20&search=vr+games&category=vip&sort=newest; only the search
                    // text is URL-encoded.
                    args.append("page=").append(fragment.currentPage).append("&per_page=20");
                    if (!fragment.searchQuery.isEmpty()) {
                        args.append("&search=").append(URLEncoder.encode(fragment.searchQuery, "UTF-8"));
                    }
                    if (!fragment.filterTab.equals("all")) {
                        args.append("&category=").append(fragment.filterTab);
                    }
                    if (!fragment.sortOrder.isEmpty()) {
                        args.append("&sort=").append(fragment.sortOrder);
                    }
                    if (fragment.sectionCategory != null && !fragment.sectionCategory.isEmpty()) {
                        args.append("&section_category=").append(fragment.sectionCategory);
                    }
                    JSONObject response = session.post("games", args.toString());
                    JSONArray array = response.optJSONArray("games");
                    // A response without total_pages is treated as a single page.
                    fragment.totalPages = response.optInt("total_pages", 1);
                    List<Game> gamesList = Game.fromJsonArray(array);
                    // requireActivity throws when the fragment is detached, so results and errors
                    // are dropped once it is no longer added.
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new androidx.core.content.res.a_2(8, fragment, gamesList));
                    }
                } catch (Exception e) {
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new GameLoaderTask(fragment, 2));
                    }
                }
	                    break;
	                case 2:
                fragment.swipeRefresh.setRefreshing(false);
                Toast.makeText(fragment.requireContext(), "Failed to load games", Toast.LENGTH_SHORT).show();
                        break;
                default:
                if (fragment.gameAdapter != null) fragment.gameAdapter.notifyDataSetChanged();
	    }
	}
}
