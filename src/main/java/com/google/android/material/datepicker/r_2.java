/*
 * A click listener whose kind picks the action on owner. Kind 4 treats owner as a Dialog and
 * dismisses it. Every other kind treats owner as a HistoryFragment.
 */
package com.google.android.material.datepicker;

import android.app.Dialog;
import android.view.View;

import app.install.HistoryStore;
import app.store.HistoryFragment;

// Kind 4: closes the video dialog. Kind 5: clears the install history and reloads the list.
public final class r_2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public r_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4:
                ((Dialog) owner).dismiss();
                break;
            default:
                // The store is cleared before loadHistory, so the reload shows it already empty.
                HistoryFragment fragment = (HistoryFragment) owner;
                HistoryStore.getInstance(fragment.requireContext()).clear();
                fragment.loadHistory();
                break;
        }
    }
}
