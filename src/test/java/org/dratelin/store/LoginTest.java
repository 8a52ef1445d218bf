/*
 * Drives LoginActivity through Host in several situations. One test logs in from the sidebar
 * profile. Another registers with a verification code read back from the store's log. Others check
 * the form's own validation messages, the server's error messages, and failures against an address
 * that cannot be reached. Each test starts and ends with the account singleton cleared and
 * Host.storeApi called. Results that arrive asynchronously are awaited with Host.waitFor instead
 * of being read right after a click.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import downloader.AccountSession;
import org.dratelin.vrapp.LoginActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in and register from the sidebar's profile, and the form's own messages. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before @After
    public void freshSession() throws Exception {
        AccountSession.instance = null; // the app's singleton outlives each test's Application
        Host.storeApi();
    }

    static LoginActivity open() throws Exception {
        return (LoginActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.tvStatus)).getText().toString();
    }

    /** Logs in through the form, as the sidebar's profile opens it. */
    static void logIn(String user, String password) throws Exception {
        LoginActivity login = open();
        type(login, R.id.etUsername, user);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnSubmit).performClick();
        // Success is detected by the activity finishing; the assertion fails if waitFor reports
        // that it never did.
        assertTrue(Host.waitFor(login::isFinishing));
    }

    @Test
    public void sidebarProfileOpensLoginAndLogsIn() throws Exception {
        Activity main = Host.launchApp();
        main.findViewById(R.id.sidebarProfile).performClick();
        // The profile click only records the started intent under Robolectric, so the test
        // launches that intent itself.
        Activity login = Host.launch(shadowOf(main).getNextStartedActivity());
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.etUsername, "pointsuser");
        type(login, R.id.etPassword, "points123");
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Host.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AccountSession session = AccountSession.getInstance(login);
        assertTrue(session.isLoggedIn());
        assertEquals(150f, session.getPoints(), 0f);
    }

    @Test
    public void registerWithTheMailedCode() throws Exception {
        LoginActivity a = open();
        a.findViewById(R.id.tvToggleMode).performClick();
        // Form values keep their +, & and = as typed.
        String email = "new+" + System.nanoTime() + "@example.test";
        type(a, R.id.etEmail, email);
        a.findViewById(R.id.btnSendCode).performClick();
        assertTrue(Host.waitFor(() -> status(a).equals("Code sent to " + email)));
        // The verification code is read from the store's log line for this address; Pattern.quote
        // keeps the address's + and dots literal.
        Matcher m = Pattern.compile("code for " + Pattern.quote(email) + ": (\\d+)").matcher(Host.storeLog());
        assertTrue(m.find());
        String user = "u" + System.nanoTime();
        type(a, R.id.etUsername, user);
        type(a, R.id.etCode, m.group(1));
        type(a, R.id.etPassword, "s&c+r=t");
        a.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Host.waitFor(a::isFinishing));
        assertTrue(AccountSession.getInstance(a).isLoggedIn());
        // Logging in with the new name and the same password proves the account was stored with
        // exactly the typed values.
        logIn(user, "s&c+r=t");
    }

    @Test
    public void formMessagesInOrderAndServerMessages() throws Exception {
        LoginActivity a = open();
        // Empty fields are refused locally, so the message is set synchronously and checked
        // without waiting.
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please fill in all fields", status(a));
        type(a, R.id.etUsername, "freeuser");
        type(a, R.id.etPassword, "wrong");
        a.findViewById(R.id.btnSubmit).performClick();
        // Submit stays disabled while the request is in flight and is enabled again once the
        // server's refusal arrives.
        assertFalse(a.findViewById(R.id.btnSubmit).isEnabled());
        assertTrue(Host.waitFor(() -> status(a).equals("Invalid username or password")));
        assertTrue(a.findViewById(R.id.btnSubmit).isEnabled());

        a.findViewById(R.id.tvToggleMode).performClick(); // register: email and code appear, status clears
        // 0 is View.VISIBLE: register mode shows the code row.
        assertEquals(0, a.findViewById(R.id.codeRow).getVisibility());
        assertEquals("", status(a));
        a.findViewById(R.id.btnSubmit).performClick(); // email and code still empty
        assertEquals("Please fill in all fields", status(a));
        type(a, R.id.etEmail, "no-at-sign");
        a.findViewById(R.id.btnSendCode).performClick();
        // The address is checked locally, so one without an at sign is refused before any code is
        // requested.
        assertEquals("Please enter a valid email", status(a));
        type(a, R.id.etEmail, "free@example.test");
        a.findViewById(R.id.btnSendCode).performClick();
        assertTrue(Host.waitFor(() -> status(a).equals("Email already registered")));
        // After the server refuses an already registered address, Send Code is enabled again for
        // another try.
        assertTrue(a.findViewById(R.id.btnSendCode).isEnabled());
        type(a, R.id.etEmail, "nocode@example.test");
        type(a, R.id.etCode, "000000");
        a.findViewById(R.id.btnSubmit).performClick();
        // No code was ever sent to this address, so the server refuses any code for it.
        assertTrue(Host.waitFor(() -> status(a).equals("Invalid or expired verification code")));

        a.findViewById(R.id.tvToggleMode).performClick();
        // 8 is View.GONE: returning to login mode hides the email field again.
        assertEquals(8, a.findViewById(R.id.etEmail).getVisibility());
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
        assertFalse(AccountSession.getInstance(a).isLoggedIn());
    }

    @Test
    public void connectionErrors() throws Exception {
        String api = System.getProperty("store.api");
        // store.api is pointed at an address the test expects no connection to, and restored in
        // finally so later tests use the usual API.
        System.setProperty("store.api", "http://127.0.0.1:1/wp-json/b2vr/v1/");
        try {
            LoginActivity a = open();
            type(a, R.id.etUsername, "freeuser");
            type(a, R.id.etPassword, "free1234");
            a.findViewById(R.id.btnSubmit).performClick();
            // Login failure shows the exception text after a fixed prefix, so only the prefix is
            // checked.
            assertTrue(Host.waitFor(() -> status(a).startsWith("Connection error: ")));
            a.findViewById(R.id.tvToggleMode).performClick();
            type(a, R.id.etEmail, "x@example.test");
            a.findViewById(R.id.btnSendCode).performClick();
            assertTrue(Host.waitFor(() -> status(a).equals("Error sending code")));
            type(a, R.id.etCode, "123456");
            a.findViewById(R.id.btnSubmit).performClick();
            assertTrue(Host.waitFor(() -> status(a).startsWith("Error: ")));
            // As after a server error, Submit is enabled again after the failed register call.
            assertTrue(a.findViewById(R.id.btnSubmit).isEnabled());
        } finally {
            System.setProperty("store.api", api);
        }
    }
}
