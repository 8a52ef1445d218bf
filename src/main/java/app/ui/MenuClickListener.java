/*
 * Dispatches one click handler for the main menu by the action number fixed at construction.
 * Actions 0 and 2 to 6 swap in a fragment and highlight the clicked view. Action 1 gates adult
 * content behind an age check, action 7 opens login when no session is active, and any other value
 * quits. The age gate shares the age_verified flag in dratelin_prefs with DialogActionListener
 * mode 0, which sets that flag only when Remember my choice is checked.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.store.DeviceInfoFragment;
import app.store.FavoritesFragment;
import app.store.GamesFragment;
import app.store.HistoryFragment;
import app.store.SettingsFragment;

import downloader.AccountSession;

import org.dratelin.vrapp.LoginActivity;
import org.dratelin.vrapp.MainActivity;

// MenuClickListener — um listener comum a vários itens do menu, despachando por modo.

public final class MenuClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int action;

    public MenuClickListener(MainActivity act, int type) {
        action = type;
        activity = act;
    }

    @Override
    public void onClick(View view) {
        MainActivity act = activity;
        // For example, action 4 shows a new HistoryFragment and highlights the tapped item, while
        // action 9 falls to default and exits the app.
        switch (action) {
            // MODO 0: Games
            case 0:
                act.showFragment(new GamesFragment());
                act.highlightMenuItem(view);
                break;

            // MODO 1: Adult
            case 1:
                SharedPreferences prefs = act.getSharedPreferences("dratelin_prefs", Context.MODE_PRIVATE);
                // The flag defaults to false, so the dialog appears on every tap until a
                // confirmation with the box checked stores true.
                boolean ageVerified = prefs.getBoolean("age_verified", false);

                if (ageVerified) {
                    act.showFragment(GamesFragment.newInstance("vr-adult"));
                    // This highlights navVR18, the same item DialogActionListener mode 0
                    // highlights after confirmation, so both paths mark the same view.
                    act.highlightMenuItem(act.navVR18);
                } else {
                    // resultado não utilizado
                    act.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, null);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);

                    LinearLayout layout = new LinearLayout(act);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // setPadding takes pixels, so this spacing does not scale with screen density.
                    layout.setPadding(60, 40, 60, 20);

                    TextView title = new TextView(act);
                    title.setText("\uD83D\uDD1E Age Verification");
                    title.setTextSize(20);
                    title.setTextColor(0xFFE53935);
                    title.setGravity(Gravity.CENTER);
                    layout.addView(title);

                    TextView text = new TextView(act);
                    text.setText("\nYou must be 18 years or older to access this content.\n\nAre you 18 or older?");
                    text.setTextSize(15);
                    text.setGravity(Gravity.CENTER);
                    layout.addView(text);

                    // The checkbox is passed into the positive button's listener, which reads its
                    // checked state only when the button is pressed.
                    final CheckBox rememberChoice = new CheckBox(act);
                    rememberChoice.setText("Remember my choice");
                    rememberChoice.setPadding(0, 30, 0, 10);
                    layout.addView(rememberChoice);

                    dialogBuilder.setView(layout);
                    // Confirming opens the vr-adult games list even when the box is unchecked; in
                    // that case the flag stays false and the dialog reappears on the next tap.
                    dialogBuilder.setPositiveButton("Yes, I'm 18+", new DialogActionListener(0, act, rememberChoice));
                    // A null listener just closes the dialog and leaves the current fragment and
                    // highlight unchanged.
                    dialogBuilder.setNegativeButton("No, go back", null);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.show();
                }
                break;

            // MODO 2: VR Tools
            case 2:
                // vr-tools and vr-adult are category strings passed to GamesFragment.newInstance,
                // whereas action 0 uses the no-argument constructor.
                act.showFragment(GamesFragment.newInstance("vr-tools"));
                act.highlightMenuItem(view);
                break;

            // MODO 3: Favorites
            case 3:
                act.showFragment(new FavoritesFragment());
                act.highlightMenuItem(view);
                break;

            // MODO 4: History
            case 4:
                act.showFragment(new HistoryFragment());
                act.highlightMenuItem(view);
                break;

            // MODO 5: Device Info
            case 5:
                act.showFragment(new DeviceInfoFragment());
                act.highlightMenuItem(view);
                break;

            // MODO 6: Settings
            case 6:
                act.showFragment(new SettingsFragment());
                act.highlightMenuItem(view);
                break;

            // MODO 7: Login/Account
            case 7:
                if (!AccountSession.getInstance(act).isLoggedIn()) {
                    act.startActivity(new Intent(act, LoginActivity.class));
                }
                // só abre o login se o usuário ainda não estiver logado
                break;

            // Demais modos: Exit
            default:
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, and then System.exit ends the process.
                act.finishAffinity();
                System.exit(0);
                break;
        }
    }
}
