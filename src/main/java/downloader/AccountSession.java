/*
 * Keeps the signed-in user's session in private SharedPreferences and sends form-encoded POST
 * requests to the store's JSON API, adding the stored token as a bearer credential when there is
 * one. getInstance shares one Context-backed instance, while the other constructors make instances
 * for the other roles and leave prefs null. saveSession stores the user record after sign-in,
 * updateProfile later rewrites its profile fields, and the getters read them back with defaults
 * for absent keys. Every prefs method casts prefs, so it needs an instance built from a Context.
 */
package downloader;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Shared holder: kind 0 is the logged-in session (prefs), kind 5 a loader factory over the
// codec in value, and the other roles keep Glide's model cache (lruCache) or key material (value).
public final class AccountSession {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    public static AccountSession instance;
    public final int kind;
    public Object prefs;
    public Object lruCache;
    public Object value;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AccountSession getInstance(Context context) {
        if (instance == null) {
            instance = new AccountSession(context);
        }
        return instance;
    }

    public AccountSession(Context context) {
        this.kind = 0;
        this.prefs = context.getApplicationContext().getSharedPreferences("dratelin_session", Context.MODE_PRIVATE);
    }

    // Glide's model cache (kind 1): up to size models, so that equal models resolve to one instance.
    public AccountSession(long size) {
        this.kind = 1;
        this.lruCache = new w.LruMap(size);
    }

    /**
     * Stores kind and value as given; prefs and lruCache stay null.
     */
    public AccountSession(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public static String apiBase() {
        // The store.api system property overrides the default base; endpoints are appended to it
        // as is, so the base ends in a slash.
        return System.getProperty("store.api", "https://www.store.example/wp-json/b2vr/v1/");
    }

    public final boolean isLoggedIn() {
        // Signed in means a non-empty token; a missing key reads as the empty default.
        return !getToken().isEmpty();
    }

    public final String getToken() {
        return ((SharedPreferences) prefs).getString("token", "");
    }

    public final float getPoints() {
        return ((SharedPreferences) prefs).getFloat("credit", 0.0f);
    }

    public final String getVipStatus() {
        return ((SharedPreferences) prefs).getString("vip", "");
    }

    public final JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiBase() + endpoint).openConnection();
        connection.setRequestMethod("POST");
        if (isLoggedIn()) {
            connection.setRequestProperty("Authorization", "Bearer " + getToken());
        }
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        // The form must already be URL-encoded, because it is written unchanged as UTF-8 bytes.
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // Responses with status 400 or above are read from the error stream, so an API error body
        // is still parsed as JSON.
        InputStream inputStream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        bufferedReader.close();
        connection.disconnect();
        // Throws if the joined body is not a JSON object.
        return new JSONObject(sb.toString());
    }

    public final JSONObject fetchUpdateInfo() throws Exception {
        return post("update", "");
    }

    /**
     * Absent fields are stored as empty strings, false or 0, and credit is narrowed from double to
     * float.
     */
    public final void saveSession(JSONObject user, String token) {
        ((SharedPreferences) prefs).edit()
                .putString("token", token)
                .putString("username", user.optString("username", ""))
                .putString("name", user.optString("name", ""))
                .putString("vip", user.optString("vip", ""))
                .putString("vip_name", user.optString("vip_name", ""))
                .putString("vip_expiry", user.optString("vip_expiry", ""))
                .putBoolean("vip_permanent", user.optBoolean("vip_permanent", false))
                .putFloat("credit", (float) user.optDouble("credit", 0.0d))
                .putString("avatar", user.optString("avatar", ""))
                .apply();
    }

    /**
     * Leaves the token and username untouched.
     */
    public final void updateProfile(float credit, String vip, String vipName, String vipExpiry, boolean vipPermanent, String name, String avatar) {
        ((SharedPreferences) prefs).edit()
                .putFloat("credit", credit)
                .putString("vip", vip)
                .putString("vip_name", vipName)
                .putString("vip_expiry", vipExpiry)
                .putBoolean("vip_permanent", vipPermanent)
                .putString("name", name)
                .putString("avatar", avatar)
                .apply();
    }

    // Key material: its length in bytes.
    public final int size() {
        return ((byte[]) value).length;
    }
}
