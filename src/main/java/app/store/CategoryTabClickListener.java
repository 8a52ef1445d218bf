/*
 * Click handler shared by four category tabs: it restyles every tab as unselected, highlights the
 * clicked one, stores that tab's filter key on the GamesFragment, and reloads the list from page
 * one.
 */
package app.store;

import android.view.View;
import android.widget.TextView;

import org.dratelin.store.R;

public final class CategoryTabClickListener implements View.OnClickListener {
    public final GamesFragment fragment;
    public final android.widget.TextView allTab;
    public final android.widget.TextView freeTab;
    public final android.widget.TextView vipTab;
    public final android.widget.TextView creditTab;

public CategoryTabClickListener(GamesFragment fragment, android.widget.TextView allTab, android.widget.TextView freeTab, android.widget.TextView vipTab, android.widget.TextView creditTab) {
    this.fragment = fragment;
    this.allTab = allTab;
    this.freeTab = freeTab;
    this.vipTab = vipTab;
    this.creditTab = creditTab;
}


@Override
public void onClick(View v) {
    // Resetting all four tabs before styling the clicked one leaves exactly one highlighted, even
    // when the already active tab is clicked again.
    allTab.setBackgroundResource(R.drawable.category_tab_bg);
    allTab.setTextColor(0xFF333333);
    freeTab.setBackgroundResource(R.drawable.category_tab_bg);
    freeTab.setTextColor(0xFF333333);
    vipTab.setBackgroundResource(R.drawable.category_tab_bg);
    vipTab.setTextColor(0xFF333333);
    creditTab.setBackgroundResource(R.drawable.category_tab_bg);
    creditTab.setTextColor(0xFF333333);
    
    // The cast assumes this listener is only set on TextViews.
    android.widget.TextView selected = (android.widget.TextView) v;
    selected.setBackgroundResource(R.drawable.nav_item_active_bg);
    selected.setTextColor(0xFFFFFFFF);

    // Matching is by reference; a view that is none of the four keeps the previous filterTab yet
    // still triggers a reload.
    if (v == allTab) fragment.filterTab = "all";
    else if (v == freeTab) fragment.filterTab = "free";
    else if (v == vipTab) fragment.filterTab = "vip";
    else if (v == creditTab) fragment.filterTab = "credit";

    fragment.currentPage = 1;
    fragment.loadGames();
    }
    }
