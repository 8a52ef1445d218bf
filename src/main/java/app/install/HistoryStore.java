/*
 * One class holds several unrelated roles, chosen by kind. Only kind 0 uses the history methods,
 * which read and write a JSON array under "history" in a private SharedPreferences file.
 * getInstance lazily creates a single kind-0 instance under the class lock. The history methods
 * synchronize on the instance, so concurrent calls on it cannot interleave a record's
 * read-modify-write. The other constructors leave prefs null, so calling the history methods on
 * them throws NullPointerException.
 */
package app.install;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// Shared holder: kind 0 is the install history (prefs), 2 the lock pool (queue), 5 a loader
// factory over the codec in value, 16 a marker constant named by value.
public final class HistoryStore {

    public static HistoryStore instance;
    public final int kind;
    public Object prefs;
    public Object queue;
    public Object value;

    public static synchronized HistoryStore getInstance(Context context) {
        // Only the first call creates the instance; later calls ignore their context.
        if (instance == null) {
            instance = new HistoryStore(context);
        }
        return instance;
    }

    public HistoryStore(Context context) {
        this.kind = 0;
        // Uses the application context, so the long-lived instance does not keep the caller's
        // activity alive.
        this.prefs = context.getApplicationContext().getSharedPreferences("dratelin_history", Context.MODE_PRIVATE);
    }

    public HistoryStore(int kind) {
        this.kind = kind;
        // Roles other than 0 get an empty ArrayDeque here, and prefs stays null.
        this.queue = new ArrayDeque();
    }

    public HistoryStore(int kind, Object value) {
        this.kind = kind;
        // Stores the given value; prefs and queue both stay null.
        this.value = value;
    }

    // Newest entry first.
    public final synchronized void record(String title, String thumbnail, String packageName, int gameId) {
        // The stored list is re-read on every call. The new entry goes first, followed by every
        // earlier one, so the history only grows.
        JSONArray entries = load();
        JSONArray updated = new JSONArray();
        try {
            JSONObject entry = new JSONObject();
            entry.put("title", title);
            entry.put("thumbnail", thumbnail);
            entry.put("package", packageName);
            entry.put("game_id", gameId);
            // Uses the device's default time zone at minute precision; Locale.US keeps the digits
            // ASCII.
            entry.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            updated.put(entry);
            for (int i = 0; i < entries.length(); i++) {
                updated.put(entries.get(i));
            }
        } catch (Exception ignored) {
        }
        ((SharedPreferences) prefs).edit().putString("history", updated.toString()).apply();
    }

    /**
     * Each stored object becomes an ItemRecord: title goes to name, thumbnail to slug and date to
     * path. package and game_id are not read.
     */
    public final synchronized ArrayList<ItemRecord> getAll() {
        ArrayList<ItemRecord> records = new ArrayList<>();
        JSONArray entries = load();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // Array elements that are not JSON objects are skipped.
            if (entry == null) continue;
            ItemRecord record = new ItemRecord();
            record.name = entry.optString("title", "");
            record.slug = entry.optString("thumbnail", "");
            record.path = entry.optString("date", "");
            records.add(record);
        }
        return records;
    }

    /**
     * apply writes asynchronously, but later reads through the same SharedPreferences already see
     * the removal.
     */
    public final synchronized void clear() {
        ((SharedPreferences) prefs).edit().remove("history").apply();
    }

    /**
     * A missing key reads as "[]", and unparseable JSON also gives an empty array, so a corrupt
     * history reads as empty and the next record overwrites it.
     */
    private JSONArray load() {
        try {
            return new JSONArray(((SharedPreferences) prefs).getString("history", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    @Override
    public final String toString() {
        // Kind 16 prints its value in angle brackets, so value "X" gives "<X>". Other kinds fall
        // back to Object.toString.
        return kind == 16 ? "<" + value + ">" : super.toString();
    }
}
