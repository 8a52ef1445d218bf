/*
 * Checks that Game.fromJson fills defaults for missing keys, and that toJson keeps the fields the
 * favourites and detail screens read, by parsing its output again.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.dratelin.vrapp.models.Game;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game.fromJson and toJson, which carry a game into the favourites and the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Test
    public void missingKeysGetDefaults() throws Exception {
        Game g = Game.fromJson(new JSONObject("{}"));
        assertEquals(0, g.id);
        assertEquals("Unknown", g.title);
        assertEquals("", g.thumbnail);
        assertEquals("", g.packageName);
        assertEquals("free", g.accessType);
        assertTrue(g.accessAllowed);
        assertEquals("FREE", g.getAccessLabel());
        assertTrue(g.screenshots.isEmpty());
        // An access object without allowed still leaves the game allowed.
        assertTrue(Game.fromJson(new JSONObject("{\"access\":{}}")).accessAllowed);
    }

    @Test
    public void toJsonKeepsWhatTheDetailScreenNeeds() throws Exception {
        Game g = Game.fromJson(new JSONObject("{\"id\":107,\"title\":\"Neon Rally\",\"package\":\"p.q\",\"size\":\"81 KB\","
                + "\"access\":{\"type\":\"credit\",\"allowed\":false,\"value\":120},\"original_type\":\"credit\","
                + "\"original_value\":90,\"tags\":[\"racing\"],\"rating\":4.3}"));
        // The label uses original_value 90 while access.value stays 120.
        assertEquals("90 PTS", g.getAccessLabel());
        Game back = Game.fromJson(g.toJson());
        assertEquals(107, back.id);
        assertEquals("Neon Rally", back.title);
        assertEquals("p.q", back.packageName);
        assertEquals("81 KB", back.size);
        assertEquals("credit", back.accessType);
        assertFalse(back.accessAllowed);
        // Delta 0 makes the double comparison exact.
        assertEquals(120, back.accessValue, 0);
    }
}
