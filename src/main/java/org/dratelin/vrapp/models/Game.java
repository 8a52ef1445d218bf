/*
 * Holds one catalog game parsed from a JSON object, with a default for every missing key, and
 * writes itself back under the same keys. Access comes from a nested "access" object, while the
 * top-level "original_type" and "original_value" take priority in getAccessLabel. fromJsonArray
 * parses each element that is an object. The screenshot and tag lists start empty rather than
 * null, so parsed games can be iterated without checks.
 */
package org.dratelin.vrapp.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game {
    public int id;
    public String title;
    public String thumbnail;
    public String video;
    public String description;
    public String version;
    public String size;
    public String packageName;
    public String dateAdded;
    public float rating;
    public int ratingCount;
    public String accessType;
    public boolean accessAllowed;
    public double accessValue;
    public List<String> screenshots = new ArrayList<>();
    public List<String> tags = new ArrayList<>();

    // Access original type info (for credit type)
    public String originalType;
    public double originalValue;

    /**
     * Each optX call returns its default when the key is absent, so a sparse object still yields a
     * usable game. A null json fails on the first call.
     */
    public static Game fromJson(JSONObject json) {
        Game game = new Game();

        game.id = json.optInt("id", 0);
        game.title = json.optString("title", "Unknown");
        game.thumbnail = json.optString("thumbnail", "");
        game.video = json.optString("video", "");
        game.description = json.optString("description", "");
        game.version = json.optString("version", "");
        game.size = json.optString("size", "");
        game.packageName = json.optString("package", "");
        game.dateAdded = json.optString("date", "");
        game.rating = (float) json.optDouble("rating", 0);
        game.ratingCount = json.optInt("rating_count", 0);

        // Parse access info
        JSONObject accessObj = json.optJSONObject("access");
        // With no access object the game is treated as free and allowed, matching the per-key
        // defaults used when the object exists but lacks keys.
        if (accessObj != null) {
            game.accessType = accessObj.optString("type", "free");
            game.accessAllowed = accessObj.optBoolean("allowed", true);
            game.accessValue = accessObj.optDouble("value", 0);
        } else {
            game.accessType = "free";
            game.accessAllowed = true;
            game.accessValue = 0;
        }

        // Parse original info (for tag "credit", "vip", etc); without it, the access type stands
        game.originalType = json.optString("original_type", game.accessType);
        // A default of 0 makes getAccessLabel fall back to accessValue.
        game.originalValue = json.optDouble("original_value", 0);

        // Parse screenshots
        JSONArray screenshotsArray = json.optJSONArray("screenshots");
        if (screenshotsArray != null) {
            for (int i = 0; i < screenshotsArray.length(); i++) {
                game.screenshots.add(screenshotsArray.optString(i, ""));
            }
        }

        // Parse tags
        JSONArray tagsArray = json.optJSONArray("tags");
        if (tagsArray != null) {
            for (int i = 0; i < tagsArray.length(); i++) {
                game.tags.add(tagsArray.optString(i, ""));
            }
        }

        return game;
    }

    public static List<Game> fromJsonArray(JSONArray array) {
        List<Game> games = new ArrayList<>();
        // A null array yields an empty list rather than null.
        if (array == null) return games;

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Elements that are not JSON objects are dropped, so the result can be shorter than
            // the array.
            if (obj != null) {
                games.add(fromJson(obj));
            }
        }
        return games;
    }

    /**
     * Get access label - jika ORIGINAL sebelumnya credit, tampilkan nilai kredit
     */
    public String getAccessLabel() {
        // Check original type dulu
        String checkType = (originalType != null && !originalType.isEmpty()) ? originalType : accessType;

        // Requires a non-null type, because switching on a null String throws
        // NullPointerException. An empty originalType falls back to accessType.
        switch (checkType) {
            case "credit":
                // Tampilkan nilai kredit aslinya
                double credits = originalValue > 0 ? originalValue : accessValue;
                return "" + (int)credits + " PTS";
            case "vip":
                return "VIP";
            case "login":
                return "LOGIN";
            case "free":
            // Unrecognized types, such as "premium", also show FREE.
            default:
                return "FREE";
        }
    }

    /**
     * Writes every field that fromJson reads, under the same keys, so fromJson(toJson()) restores the game.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("thumbnail", thumbnail);
            json.put("video", video);
            json.put("version", version);
            json.put("package", packageName);
            json.put("size", size);
            json.put("description", description);
            json.put("date", dateAdded);
            json.put("rating", rating);
            json.put("rating_count", ratingCount);
            // A null originalType is written as "free".
            json.put("original_type", originalType != null ? originalType : "free");
            json.put("original_value", originalValue);
            json.put("screenshots", new JSONArray(screenshots));
            json.put("tags", new JSONArray(tags));

            JSONObject accessObj = new JSONObject();
            accessObj.put("type", accessType);
            accessObj.put("allowed", accessAllowed);
            accessObj.put("value", accessValue);
            json.put("access", accessObj);
        } catch (Exception e) {
            // ignore
        }
        // If a put throws, for example on a NaN or infinite rating, the returned object holds only
        // the keys written before it.
        return json;
    }
}
