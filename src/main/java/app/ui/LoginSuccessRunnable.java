/*
 * Handles the two outcomes of the login flow. Mode 0 greets the user, returns RESULT_OK and closes
 * the activity. Any other mode restores the Send Code button and shows an error; SendCodeRunnable
 * posts this mode through runOnUiThread when its send_code request throws.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

import org.dratelin.vrapp.LoginActivity;

public final class LoginSuccessRunnable implements Runnable {

    public final LoginActivity activity;
    public final int mode; // 0 = login ok, outros = erro de envio de código

    public LoginSuccessRunnable(LoginActivity act, int type) {
        mode = type;
        activity = act;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Toast.makeText(activity, "Welcome to ExampleApp!", Toast.LENGTH_SHORT).show();
                // setResult must come before finish so that the caller receives RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            default:
                activity.sendCodeButton.setEnabled(true);
                activity.sendCodeButton.setText("Send Code");
                activity.statusText.setText("Error sending code");
                activity.statusText.setTextColor(0xFFF44336);
                break;
        }
    }
}
