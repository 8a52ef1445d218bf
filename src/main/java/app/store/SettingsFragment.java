/*
 * Fills the settings screen from AccountSession, the theme preference and the saved language, and
 * wires its rows to listeners. Logged-in users see the name, VIP line, expiry, points and avatar
 * read from the session's preferences, plus logout and refresh buttons. Logged-out users get a
 * login button and the account block is hidden. Login, language and contact rows go to
 * SettingsRowListener, which switches on the action number passed here. Everything is read once in
 * onViewCreated.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.Calendar;

import org.dratelin.store.R;

import app.games.ItemClickListener;
import app.games.VideoClickListener;
import app.settings.SwitchListener;
import com.bumptech.glide.Helpers;
import downloader.AccountSession;

/**
 * SettingsFragment — user account, theme, language, contact.
 */
public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The session's prefs hold the stored account values read below under the keys username,
        // vip_name, vip_expiry, vip_permanent and avatar.
        AccountSession session = AccountSession.getInstance(requireContext());

        // ---- Views ----
        ImageView  ivAvatar     = view.findViewById(R.id.ivSettingsAvatar);
        TextView   tvSettingsUser  = view.findViewById(R.id.tvSettingsUsername);
        TextView   tvSettingsEmail = view.findViewById(R.id.tvSettingsEmail);
        Button     btnLogin        = view.findViewById(R.id.btnLoginLogout);
        View       accountDetails = view.findViewById(R.id.accountDetails);
        TextView   tvSettingsVip   = view.findViewById(R.id.tvSettingsVip);
        TextView   tvSettingsVipExpiry = view.findViewById(R.id.tvSettingsVipExpiry);
        TextView   tvSettingsPoints = view.findViewById(R.id.tvSettingsPoints);
        Button     btnRefresh      = view.findViewById(R.id.btnRefreshData);
        Switch     switchDarkMode  = view.findViewById(R.id.switchDarkMode);
        TextView   tvLanguageValue = view.findViewById(R.id.tvLanguageValue);
        View       languageRow     = view.findViewById(R.id.languageRow);

        // ---- Populate ----
        if (session.isLoggedIn()) {
            // A missing key falls back to an empty string, so a logged-in session with no stored
            // name shows a blank username.
            tvSettingsUser.setText(((SharedPreferences) session.prefs).getString("username", ""));
            tvSettingsEmail.setText(getString(R.string.logged_in));
            btnLogin.setText(getString(R.string.logout));
            accountDetails.setVisibility(View.VISIBLE);

            String vipTier   = session.getVipStatus();
            String vipName   = ((SharedPreferences) session.prefs).getString("vip_name", "");
            // An empty tier means no VIP. Otherwise the stored name is preferred and the
            // upper-cased tier is only a fallback: for example, tier "pro" with no name shows
            // "PRO" after the prefix.
            tvSettingsVip.setText(vipTier.isEmpty()
                    ? getString(R.string.free_member)
                    : "\u2b50 " + (vipName.isEmpty() ? vipTier.toUpperCase() : vipName));

            // VIP expiry
            String vipExpiry = ((SharedPreferences) session.prefs).getString("vip_expiry", "");
            boolean vipPermanent = ((SharedPreferences) session.prefs).getBoolean("vip_permanent", false);
            // The expiry line appears only for VIP users. Permanent wins over any date, and a date
            // shows as the valid-until label followed by the stored text. With neither, the line
            // stays hidden.
            if (!vipTier.isEmpty()) {
                tvSettingsVipExpiry.setVisibility(View.VISIBLE);
                if (vipPermanent) {
                    tvSettingsVipExpiry.setText(getString(R.string.vip_permanent));
                } else if (!vipExpiry.isEmpty()) {
                    tvSettingsVipExpiry.setText(getString(R.string.valid_until) + ": " + vipExpiry);
                } else {
                    tvSettingsVipExpiry.setVisibility(View.GONE);
                }
            } else {
                tvSettingsVipExpiry.setVisibility(View.GONE);
            }

            // The cast drops any fractional part before display.
            tvSettingsPoints.setText(String.valueOf((int) session.getPoints()));

            // Load avatar
            String avatarUrl = ((SharedPreferences) session.prefs).getString("avatar", "");
            // With no stored URL the layout's own avatar image stays. circleCrop clips a loaded
            // image to a circle.
            if (!avatarUrl.isEmpty()) {
                Glide.with(this).load(avatarUrl).circleCrop().into(ivAvatar);
            }

            // Login / Logout
            btnLogin.setOnClickListener(new VideoClickListener(1, this, session));

            // Refresh account data
            btnRefresh.setOnClickListener(new ItemClickListener(this, session, view, 2));

        } else {
            tvSettingsUser.setText(getString(R.string.not_logged_in));
            tvSettingsEmail.setText(getString(R.string.tap_login_access));
            btnLogin.setText(getString(R.string.login));
            accountDetails.setVisibility(View.GONE);
            btnLogin.setOnClickListener(new SettingsRowListener(this, 0));
        }

        // ---- Theme ----
        switchDarkMode.setChecked(com.bumptech.glide.ThemePrefs.isDarkMode(requireContext()));
        switchDarkMode.setOnCheckedChangeListener(new SwitchListener(1, this));

        // ---- Language ----
        String currentLang = requireContext()
                .getSharedPreferences("dratelin_locale", Context.MODE_PRIVATE)
                .getString("app_language", "en");
        String[][] langs = Helpers.LANGUAGES;
        String langDisplay = "System Default";
        // Compares the code in column 0 of the first 13 LANGUAGES rows and shows the name in
        // column 1 of the match. When no row matches, the label stays at "System Default".
        for (int index = 0; index < 13; index++) {
            String[] lang = langs[index];
            if (lang[0].equals(currentLang)) { langDisplay = lang[1]; break; }
        }
        tvLanguageValue.setText(langDisplay);
        languageRow.setOnClickListener(new SettingsRowListener(this, 1));

        // ---- Copyright ----
        TextView tvCopyright = view.findViewById(R.id.tvCopyright);
        // The year comes from the device clock each time the view is built.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        tvCopyright.setText("\u00a9 " + year + " Acme Store. " + getString(R.string.all_rights_reserved));

        // ---- Contact ----
        view.findViewById(R.id.rowWhatsapp).setOnClickListener(new SettingsRowListener(this, 2));
        view.findViewById(R.id.rowEmail).setOnClickListener(new SettingsRowListener(this, 3));
    }
}
