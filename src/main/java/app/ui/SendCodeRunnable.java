package app.ui;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.dratelin.vrapp.LoginActivity;

import downloader.AccountSession;

// SendCodeRunnable — uma classe para dois propósitos diferentes, escolhida pelo modo.

public final class SendCodeRunnable implements Runnable {

    public final LoginActivity activity;
    public final String message;
    public final int mode; // 0 = enviar código, outros = exibir mensagem

    /**
     * mode decides what message holds: an email address in mode 0, text to display in any other
     * mode.
     */
    public SendCodeRunnable(LoginActivity act, String msg, int type) {
        mode = type;
        activity = act;
        message = msg;
    }

    @Override
    public void run() {
        // Mode 0 makes a network request and posts its result back with runOnUiThread, so it runs
        // off the UI thread. Every other mode changes views directly and must run on the UI
        // thread.
        switch (mode) {
            // MODO 0: requisita o envio do código ao servidor
            case 0:
                requestCode();
                break;

            // MODO 1: mensagem simples na UI
            case 1:
                showSimpleMessage();
                break;

            // Demais modos: mesma mensagem simples
            default:
                showSimpleMessage();
                break;
        }
    }

    // ===== MODO 0: enviar código =====
    private void requestCode() {
        LoginActivity act = activity;
        try {
            JSONObject response = AccountSession.getInstance(act)
                    .post("register", "action=send_code&email=" + URLEncoder.encode(message, "UTF-8"));

            act.runOnUiThread(new BackgroundTask(act, response, message));

        } catch (Exception e) {
            // Any exception from the request ends in the same send-code error state.
            act.runOnUiThread(new LoginSuccessRunnable(act, 1)); // 1 = erro ao enviar código
        }
    }

    // ===== MODO 1 e demais: exibir mensagem na tela =====
    private void showSimpleMessage() {
        LoginActivity act = activity;

        act.statusText.setText(message);
        act.statusText.setTextColor(0xFFF44336);

        // Re-enabled so the user can submit again after reading the message.
        act.submitButton.setEnabled(true);
    }
}
