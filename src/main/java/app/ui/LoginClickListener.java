/*
 * Routes taps on the login screen by mode. Mode 0 submits either a registration or a login, mode 1
 * switches the form between the two, mode 2 requests an email code, and any other value closes the
 * activity. Each submission checks the trimmed fields, disables its button and sets the status. It
 * then runs the network call on a new thread through RegisterTask, BackgroundTask kind 0 or
 * SendCodeRunnable, so the UI thread is not blocked.
 */
package app.ui;

import android.view.View;

import org.dratelin.store.R;
import org.dratelin.vrapp.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.activity = loginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // registerMode decides which fields are required: all four for registration, but
                // only username and password for login.
                if (activity.registerMode) {
                    String username = activity.usernameInput.getText().toString().trim();
                    String email = activity.emailInput.getText().toString().trim();
                    String code = activity.codeInput.getText().toString().trim();
                    // The password is trimmed as well, so leading or trailing spaces are never
                    // sent.
                    String password = activity.passwordInput.getText().toString().trim();
                    if (username.isEmpty() || email.isEmpty() || code.isEmpty() || password.isEmpty()) {
                        activity.statusText.setText(activity.getString(R.string.fill_all_fields));
                        return;
                    }
                    // The button is disabled before the thread starts, so another tap cannot send
                    // a second request until it is enabled again.
                    activity.submitButton.setEnabled(false);
                    activity.statusText.setText(activity.getString(R.string.registering));
                    activity.statusText.setTextColor(-9079435);
                    new Thread(new RegisterTask(activity, username, email, code, password)).start();
                    return;
                }
                // In login mode the username field may hold a username or an email, which is what
                // the hint set in mode 1 asks for.
                String login = activity.usernameInput.getText().toString().trim();
                String loginPassword = activity.passwordInput.getText().toString().trim();
                if (login.isEmpty() || loginPassword.isEmpty()) {
                    activity.statusText.setText(activity.getString(R.string.fill_all_fields));
                    return;
                }
                activity.submitButton.setEnabled(false);
                activity.statusText.setText(activity.getString(R.string.logging_in));
                activity.statusText.setTextColor(-9079435);
                new Thread(new BackgroundTask(activity, login, loginPassword, 0)).start();
                return;
            case 1:
                // The mode is flipped first, and the new value picks the labels. The email field
                // and code row are switched between View.VISIBLE (0) and View.GONE (8), and the
                // status is cleared so an old message does not carry over.
                boolean registerMode = !activity.registerMode;
                activity.registerMode = registerMode;
                if (registerMode) {
                    activity.formTitle.setText(activity.getString(R.string.register_title));
                    activity.submitButton.setText(activity.getString(R.string.sign_up));
                    activity.toggleModeText.setText(activity.getString(R.string.have_account));
                    activity.emailInput.setVisibility(0);
                    activity.codeRow.setVisibility(0);
                    activity.usernameInput.setHint(activity.getString(R.string.username));
                } else {
                    activity.formTitle.setText(activity.getString(R.string.login_title));
                    activity.submitButton.setText(activity.getString(R.string.login));
                    activity.toggleModeText.setText(activity.getString(R.string.no_account));
                    activity.emailInput.setVisibility(8);
                    activity.codeRow.setVisibility(8);
                    activity.usernameInput.setHint(activity.getString(R.string.username_or_email));
                }
                activity.statusText.setText("");
                return;
            case 2:
                String emailAddress = activity.emailInput.getText().toString().trim();
                // Only emptiness and the presence of an @ are checked here.
                if (emailAddress.isEmpty() || !emailAddress.contains("@")) {
                    activity.statusText.setText(activity.getString(R.string.invalid_email));
                    return;
                }
                // The send button is disabled and relabeled while the request runs, so the code
                // cannot be requested twice at once.
                activity.sendCodeButton.setEnabled(false);
                activity.sendCodeButton.setText("Sending...");
                new Thread(new SendCodeRunnable(activity, emailAddress, 0)).start();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
