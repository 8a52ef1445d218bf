/*
 * Shows a login error on the LoginActivity's status text in the error color and re-enables the
 * submit button. Mode 0 prefixes the exception message with "Error: ", and any other mode prefixes
 * it with "Connection error: ".
 */
package app.ui;

import org.dratelin.vrapp.LoginActivity;

// ErrorMessageRunnable — runnables que só exibem uma mensagem de erro na UI. Duas variantes.
public final class ErrorMessageRunnable implements Runnable {

    public final LoginActivity activity;
    public final Exception error;
    public final int mode; // 0 = erro genérico, outros = erro de conexão

    public ErrorMessageRunnable(LoginActivity act, Exception ex, int type) {
        mode = type;
        activity = act;
        error = ex;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.statusText.setText("Error: " + error.getMessage());
                activity.statusText.setTextColor(0xFFF44336);
                // Re-enabling the button lets the user submit again after the failed attempt.
                activity.submitButton.setEnabled(true);
                break;

            default:
                // The text comes from getMessage, which may be null; string concatenation then
                // prints the word null.
                activity.statusText.setText("Connection error: " + error.getMessage());
                activity.statusText.setTextColor(0xFFF44336);
                activity.submitButton.setEnabled(true);
                break;
        }
    }
}
