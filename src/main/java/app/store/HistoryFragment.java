/*
 * Shows the records from HistoryStore in a vertical list, or an empty message when there are none.
 * onViewCreated binds the views, attaches a HistoryAdapter that reads this fragment's items list,
 * and loads. onResume loads again, so records added while the screen was away appear. loadHistory
 * refills items in place, then switches which of the list and the message is visible.
 */
package app.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.r_2;

import java.util.ArrayList;

import org.dratelin.store.R;

import app.install.HistoryStore;
import app.install.ItemRecord;

public class HistoryFragment extends Fragment {

    public RecyclerView historyList;
    public TextView     emptyText;
    /**
     * Final and refilled in place, because HistoryAdapter reads this same list for its count and
     * its rows.
     */
    public final ArrayList<ItemRecord> items = new ArrayList<>();
    /**
     * Set in onViewCreated. loadHistory depends on it, which holds because onResume runs after
     * onViewCreated.
     */
    public HistoryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        historyList = view.findViewById(R.id.recyclerHistory);
        emptyText   = view.findViewById(R.id.tvEmptyHistory);
        Button btnClear = view.findViewById(R.id.btnClearHistory);

        adapter = new HistoryAdapter(this);
        historyList.setLayoutManager(new LinearLayoutManager(requireContext()));
        historyList.setAdapter(adapter);

        btnClear.setOnClickListener(new r_2(5, this));

        // Together with onResume, this loads twice when the screen first appears; each load
        // rebuilds items from the store.
        loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    public final void loadHistory() {
        // Clearing first means repeated loads replace the items rather than append to them.
        items.clear();
        items.addAll(HistoryStore.getInstance(requireContext()).getAll());
        adapter.notifyDataSetChanged();
        // An empty result hides the list entirely and shows the message instead of an empty list.
        if (items.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
    }

}
