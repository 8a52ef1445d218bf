/*
 * Builds the login and registration form, applying the saved theme first, then keeping every
 * input, button and label in public fields. Each click target gets a LoginClickListener that
 * receives this activity and a code: 0 submit, 1 the mode toggle, 2 send code, 3 back.
 */
package org.dratelin.vrapp;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.ThemePrefs;

import org.dratelin.store.R;

import app.ui.LocaleBaseActivity;
import app.ui.LoginClickListener;

public class LoginActivity extends LocaleBaseActivity {

    public EditText usernameInput, emailInput, codeInput, passwordInput;
    public LinearLayout codeRow;
    public Button submitButton, sendCodeButton;
    public TextView formTitle, statusText, toggleModeText;
    /**
     * Starts false on every creation, since it is not restored from savedInstanceState.
     */
    public boolean registerMode = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the activity is inflated with the chosen theme.
        AppCompatDelegate.setDefaultNightMode(
                ThemePrefs.isDarkMode(this) ?
                        AppCompatDelegate.MODE_NIGHT_YES :
                        AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // These lookups must follow setContentView; before it every findViewById returns null.
        usernameInput = findViewById(R.id.etUsername);
        emailInput    = findViewById(R.id.etEmail);
        codeInput     = findViewById(R.id.etCode);
        passwordInput = findViewById(R.id.etPassword);
        codeRow       = findViewById(R.id.codeRow);
        submitButton  = findViewById(R.id.btnSubmit);
        sendCodeButton= findViewById(R.id.btnSendCode);
        formTitle     = findViewById(R.id.tvFormTitle);
        statusText    = findViewById(R.id.tvStatus);
        toggleModeText= findViewById(R.id.tvToggleMode);

        submitButton.setOnClickListener(new LoginClickListener(this, 0));

        toggleModeText.setOnClickListener(new LoginClickListener(this, 1));

        sendCodeButton.setOnClickListener(new LoginClickListener(this, 2));

        findViewById(R.id.btnBack).setOnClickListener(new LoginClickListener(this, 3));
    }
}
