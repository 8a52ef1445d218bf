/*
 * Shows the user's saved favorite games in a vertical list. The view is bound once to an adapter
 * over the fragment's own favorites list. loadFavorites refills that same list from the shared
 * FavoriteStore whenever the view is created or the fragment resumes, then switches between the
 * list and an empty-state message.
 */
package app.store;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.games.GameAdapter;
import app.install.FavoriteStore;
import org.dratelin.store.R;
import org.dratelin.vrapp.models.Game;

public class FavoritesFragment extends Fragment {

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    public final ArrayList<Game> favorites = new ArrayList<>();
    public GameAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerFavorites);
        emptyView = view.findViewById(R.id.tvEmptyFavorites);

        adapter = new GameAdapter(requireContext(), favorites, false, new androidx.core.view.inputmethod.OpenDetailCallback(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        loadFavorites();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloading on every resume picks up favorites added or removed while another screen was
        // shown.
        loadFavorites();
    }

    public final void loadFavorites() {
        favorites.clear();
        Context context = requireContext();
        FavoriteStore favoriteStore;
        // Lazily creates the shared FavoriteStore under the class lock so concurrent callers never
        // create two instances.
        synchronized (FavoriteStore.class) {
            if (FavoriteStore.instance == null) {
                FavoriteStore.instance = new FavoriteStore(context);
            }
            favoriteStore = FavoriteStore.instance;
        }
        List<Game> saved = favoriteStore.loadFavoriteGames();
        favorites.addAll(saved);
        // notifyDataSetChanged must follow the refill because the adapter is not told about clear
        // or addAll.
        adapter.notifyDataSetChanged();

        // An empty result hides the list and shows the message; otherwise the reverse.
        if (favorites.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
