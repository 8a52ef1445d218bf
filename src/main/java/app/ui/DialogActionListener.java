package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import app.store.GamesFragment;
import app.store.SettingsFragment;

import org.dratelin.vrapp.MainActivity;
import org.dratelin.vrapp.models.Game;

// DialogActionListener
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final Object first;
    public final Object second;
    public final int mode; // 0 = confirmar idade, 1 = abrir URL de download, 2 = instalar jogo, outros = aplicar idioma

    // Os dois objetos são convertidos para o tipo esperado em cada modo.
    public DialogActionListener(int type, Object first, Object second) {
        // first and second must match the mode: 0 takes MainActivity and CheckBox, 1 takes
        // MainActivity and a URL String, 2 takes GamesFragment and Game, any other value takes
        // SettingsFragment and String[][]. A mismatch throws ClassCastException on click.
        mode = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // MODO 0: confirmação de idade
            case 0:
                MainActivity a = (MainActivity) first;
                CheckBox rememberChoice = (CheckBox) second;

                if (rememberChoice.isChecked()) {
                    a.getSharedPreferences("dratelin_prefs", Context.MODE_PRIVATE)
                            .edit().putBoolean("age_verified", true).apply();
                }
                a.showFragment(GamesFragment.newInstance("vr-adult"));
                a.highlightMenuItem(a.navVR18);
                break;

            // MODO 1: abrir URL de download da atualização
            case 1:
                MainActivity b = (MainActivity) first;
                String downloadUrl = (String) second;
                // The URL opens in whatever app handles ACTION_VIEW. If no app handles it,
                // startActivity throws ActivityNotFoundException.
                b.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                break;

            // MODO 2: instalar jogo
            case 2:
                ((GamesFragment) first).installGame((Game) second);
                break;

            // Demais modos: aplicar idioma selecionado
            default:
                SettingsFragment fragment = (SettingsFragment) first;
                // which is the index of the tapped item, so this array must be in the order of the
                // displayed list. Column 0 is the value saved as app_language.
                String[][] languages = (String[][]) second;
                fragment.requireContext()
                        .getSharedPreferences("dratelin_locale", Context.MODE_PRIVATE)
                        .edit().putString("app_language", languages[which][0]).apply();
                // The dialog is dismissed before recreate() rebuilds the activity it belongs to.
                dialog.dismiss();
                fragment.requireActivity().recreate();
                break;
        }
    }
}
