/*
 * Lists the store games for one section category in a RecyclerView, with search, sort, filter
 * tabs, paging, a list/grid toggle and pull-to-refresh, and starts installs through
 * DownloadManager. newInstance stores the category in the arguments, and onCreate reads it back.
 * onViewCreated binds the views, gives each control a helper listener built with this fragment,
 * and calls loadGames, which fetches on a background thread. Between onResume and onPause the
 * fragment is registered as a download listener and has a delayed PendingInstallRecheck waiting on
 * the main thread; onPause undoes both.
 */
package app.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.dratelin.store.R;
import org.dratelin.vrapp.models.Game;

import app.games.GameAdapter;
import app.install.InstallTracker;
import app.search.SearchTextWatcher;
import com.bumptech.glide.PendingInstallRecheck;
import downloader.DownloadListener;
import downloader.DownloadManager;

public class GamesFragment extends Fragment implements DownloadListener {

    /**
     * Bundle key that newInstance writes the category under and onCreate reads it back from.
     */
    private static final String ARG_SECTION = "section_category";

    public RecyclerView         gamesList;
    public SwipeRefreshLayout   swipeRefresh;
    public EditText             searchInput;
    public TextView             pageInfo;
    public TextView             paginationText;
    public Button               prevPageButton;
    public Button               nextPageButton;
    public ImageView            viewToggle;
    public Spinner              sortSpinner;
    public GameAdapter          gameAdapter;

    /**
     * Starting values for view mode, paging, filter tab, search text and sort order. This class
     * only sets them here; the helper listeners built with this fragment reach them through it.
     */
    public boolean gridMode    = false;
    public int     currentPage = 1;
    public int     totalPages  = 1;
    public String  filterTab   = "all";
    public String  searchQuery = "";
    public String  sortOrder   = "newest";
    /**
     * Default category. onCreate falls back to the same value when the arguments lack the key, so
     * a fragment built without newInstance shows this section.
     */
    public String  sectionCategory = "quest-all-in-one-games";

    /**
     * Final, so the reference handed to GameAdapter in onViewCreated stays the same for the
     * fragment's lifetime.
     */
    public final ArrayList<Game> games = new ArrayList<>();

    /**
     * The category goes into the arguments Bundle rather than a constructor parameter, because the
     * system recreates fragments with the empty constructor and restores only their arguments;
     * onCreate then restores sectionCategory from them.
     */
    public static GamesFragment newInstance(String category) {
        GamesFragment f = new GamesFragment();
        Bundle b = new Bundle();
        b.putString(ARG_SECTION, category);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionCategory = getArguments().getString(ARG_SECTION, "quest-all-in-one-games");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_games, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gamesList    = view.findViewById(R.id.recyclerGames);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        searchInput  = view.findViewById(R.id.etSearch);
        pageInfo     = view.findViewById(R.id.tvPageInfo);
        paginationText = view.findViewById(R.id.tvPagination);
        prevPageButton = view.findViewById(R.id.btnPrevPage);
        nextPageButton = view.findViewById(R.id.btnNextPage);
        viewToggle   = view.findViewById(R.id.btnViewToggle);

        // The adapter must exist before setupLayoutManager, which attaches gameAdapter to the
        // list. It receives the current gridMode, which is false on first creation.
        gameAdapter = new GameAdapter(requireContext(), games, gridMode,
                new GameActionHandler(this));
        setupLayoutManager();

        searchInput.setOnEditorActionListener(new SearchActionListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(1, this));

        viewToggle.setOnClickListener(new ListControlClickListener(this, 0));

        // Sort spinner
        sortSpinner = view.findViewById(R.id.spinnerSort);
        // The sort spinner and the favorites button are optional in the layout and are
        // null-checked. The tabs, page buttons and page-number field below are used without
        // checks, so the layout must contain them.
        if (sortSpinner != null) {
            android.widget.ArrayAdapter<String> sortAdapter = new android.widget.ArrayAdapter<>(
                    requireContext(),
                    android.R.layout.simple_spinner_item,
                    new String[]{"Newest", "Oldest", "A-Z", "Z-A"});
            sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortSpinner.setAdapter(sortAdapter);
            sortSpinner.setOnItemSelectedListener(new SortSelectedListener(this));
        }

        ImageView btnFav = view.findViewById(R.id.btnFavorites);
        if (btnFav != null) {
            btnFav.setOnClickListener(new ListControlClickListener(this, 1));
        }

        // Filter tabs
        TextView tabAll   = view.findViewById(R.id.tabAll);
        TextView tabFree  = view.findViewById(R.id.tabFree);
        TextView tabVip   = view.findViewById(R.id.tabVip);
        TextView tabPoints = view.findViewById(R.id.tabPoints);

        // One listener instance serves all four tabs and is given every tab view, so the same
        // object sees all of them whichever tab is clicked.
        CategoryTabClickListener tabListener =
                new CategoryTabClickListener(this, tabAll, tabFree, tabVip, tabPoints);
        tabAll.setOnClickListener(tabListener);
        tabFree.setOnClickListener(tabListener);
        tabVip.setOnClickListener(tabListener);
        tabPoints.setOnClickListener(tabListener);

        prevPageButton.setOnClickListener(new ListControlClickListener(this, 2));
        nextPageButton.setOnClickListener(new ListControlClickListener(this, 3));

        // Jump to page by typing number
        android.widget.EditText etPageNumber = view.findViewById(R.id.etPageNumber);
        etPageNumber.setOnEditorActionListener(new PageJumpListener(this, etPageNumber));

        // Pull-to-refresh gets its own GameActionHandler instance, separate from the one given to
        // the adapter.
        swipeRefresh.setOnRefreshListener(new GameActionHandler(this));
        // Opaque ARGB color for the refresh spinner.
        swipeRefresh.setColorSchemeColors(0xFF4CAF50);

        // Runs last, so every view and listener is bound before the first fetch turns on the
        // refresh indicator.
        loadGames();
    }

    /**
     * Uses three columns in grid mode and a single vertical list otherwise. It builds a new
     * manager on every call and reattaches the adapter, so it can run again after gridMode
     * changes.
     */
    public final void setupLayoutManager() {
        RecyclerView.LayoutManager lm = gridMode
                ? new GridLayoutManager(requireContext(), 3)
                : new LinearLayoutManager(requireContext());
        gamesList.setLayoutManager(lm);
        gamesList.setAdapter(gameAdapter);
    }

    /**
     * Created lazily on the main looper in onResume and kept across pause and resume cycles.
     */
    public Handler handler;
    /**
     * Replaced on each onResume. onPause cancels the one currently pending, which is the last one
     * posted because each onPause follows its onResume.
     */
    public PendingInstallRecheck refreshTask;

    @Override
    public void onPause() {
        super.onPause();
        // The fragment is unregistered while paused, so download callbacks stop reaching it when
        // it is not showing.
        DownloadManager.getInstance().listeners.remove(this);
        if (handler != null && refreshTask != null) handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadManager listeners = DownloadManager.getInstance();
        // The contains check keeps at most one entry for this fragment in the listener list.
        if (!listeners.listeners.contains(this)) listeners.listeners.add(this);

        if (handler == null) handler = new Handler(Looper.getMainLooper());
        refreshTask = new PendingInstallRecheck(5, this);
        // Posted once, 3000 ms after each resume.
        handler.postDelayed(refreshTask, 3000);

        // gameAdapter is null until onViewCreated has run. Once it exists, pending installs are
        // rechecked and every row is redrawn, so install states are current when the user returns.
        if (gameAdapter != null) {
            InstallTracker.getInstance(requireContext()).checkPendingInstalls();
            gameAdapter.notifyDataSetChanged();
        }
    }

    public final void loadGames() {
        // Skips the load when the fragment is not attached, because the steps below need its views
        // and context.
        if (!isAdded()) return;
        swipeRefresh.setRefreshing(true);
        // Each call starts a new thread, so the fetch does not block the main thread.
        new Thread(new GameLoaderTask(this, 1)).start();
    }

    public final void installGame(Game game) {
        // Queues the download by id, title and thumbnail. The toast and the row redraw happen
        // right away, not when the download finishes.
        downloader.DownloadManager.getInstance().enqueue(
                requireContext(), game.id, game.title, game.thumbnail);
        Toast.makeText(requireContext(), "\u2b07\ufe0f Installing: " + game.title, Toast.LENGTH_LONG).show();
        gameAdapter.notifyDataSetChanged();
    }
}
