/*
 * A Runnable that writes refreshed account values (points, VIP line and expiry) into the settings
 * view, then shows a short confirmation toast. On each run it looks up its text views in the root
 * it was built with. Because it touches views, it has to run on the main thread.
 */
package app.store;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.dratelin.store.R;

public final class VipInfoUpdater implements Runnable {
    public final String expiry;
    public final SettingsFragment fragment;
    public final boolean permanent;
    public final float points;
    public final View root;
    public final String vipLabel;
    public final String vipName;

    public VipInfoUpdater(SettingsFragment fragment, View root, float points, String vipName, String vipLabel, boolean permanent, String expiry) {
        this.fragment = fragment;
        this.root = root;
        this.points = points;
        this.vipName = vipName;
        this.vipLabel = vipLabel;
        this.permanent = permanent;
        this.expiry = expiry;
    }

    @Override
    public final void run() {
        SettingsFragment settingsFragment = this.fragment;
        View view = this.root;
        TextView pointsText = (TextView) view.findViewById(R.id.tvSettingsPoints);
        TextView vipText = (TextView) view.findViewById(R.id.tvSettingsVip);
        TextView expiryText = (TextView) view.findViewById(R.id.tvSettingsVipExpiry);
        // Drops any fractional part, as SettingsFragment does.
        pointsText.setText(String.valueOf((int) this.points));
        String name = this.vipName;
        // An empty vipName means a free member. Otherwise vipLabel is shown, falling back to
        // vipName upper-cased: for example, name "pro" with no label shows "PRO".
        if (name.isEmpty()) {
            vipText.setText(settingsFragment.getString(R.string.free_member));
        } else {
            String label = this.vipLabel;
            if (label.isEmpty()) {
                label = name.toUpperCase();
            }
            vipText.setText("\u2b50 " + label);
        }
        // For VIP users the expiry view is made visible. When not permanent and no date is given,
        // its text is left as it was. When the name is empty, its visibility is not changed here.
        if (!name.isEmpty()) {
            // 0 is View.VISIBLE.
            expiryText.setVisibility(0);
            if (this.permanent) {
                expiryText.setText(settingsFragment.getString(R.string.vip_permanent));
            } else {
                String expiryDate = this.expiry;
                if (!expiryDate.isEmpty()) {
                    expiryText.setText(settingsFragment.getString(R.string.valid_until) + ": " + expiryDate);
                }
            }
        }
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(settingsFragment.requireContext(), "\u2713 " + settingsFragment.getString(R.string.refresh), 0).show();
    }
}
