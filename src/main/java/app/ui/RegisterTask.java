/*
 * Registers a new account off the UI thread. The four fields are URL-encoded as UTF-8 into a
 * register post, and the outcome is handed back to the login activity's UI thread.
 */
package app.ui;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.dratelin.vrapp.LoginActivity;

import downloader.AccountSession;

public final class RegisterTask implements Runnable {
    public final String code;
    public final String email;
    public final String password;
    public final String username;
    public final LoginActivity activity;

    public RegisterTask(LoginActivity loginActivity, String username, String email, String code, String password) {
        this.activity = loginActivity;
        this.username = username;
        this.email = email;
        this.code = code;
        this.password = password;
    }

    @Override
    public final void run() {
        String username = this.username;
        String email = this.email;
        String code = this.code;
        String password = this.password;
        LoginActivity loginActivity = this.activity;
        try {
            AccountSession session = AccountSession.getInstance(loginActivity);
            JSONObject response = session.post("register", "username=" + URLEncoder.encode(username, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                    + "&code=" + URLEncoder.encode(code, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
            // Success needs both the flag and a token; a success reply without a token is shown as
            // a failure with its message. The session is saved before the success runnable is
            // posted, so that screen already sees the new login.
            if (response.optBoolean("success") && response.has("token")) {
                session.saveSession(response.getJSONObject("user"), response.getString("token"));
                loginActivity.runOnUiThread(new LoginSuccessRunnable(loginActivity, 0));
                return;
            }
            String message = response.optString("message", "Registration failed");
            loginActivity.runOnUiThread(new SendCodeRunnable(loginActivity, message, 1));
        } catch (Exception e) {
            // Network, encoding and JSON errors, including a missing user object in an otherwise
            // successful reply, are passed to the error runnable instead of escaping the thread.
            loginActivity.runOnUiThread(new ErrorMessageRunnable(loginActivity, e, 0));
        }
    }
}
