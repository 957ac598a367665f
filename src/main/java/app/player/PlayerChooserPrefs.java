/*
 * Keeps a chosen flag per key in the "default_player_chooser" shared preferences.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerChooserPrefs {
    private SharedPreferences prefs;

    public PlayerChooserPrefs(Context context) {
        prefs = context.getSharedPreferences("default_player_chooser", 0);
    }

    public boolean isChosen(String key) {
        // A stored value of 2 means chosen; absent or cleared keys read as 1, meaning not chosen.
        return prefs.getInt(key, 1) == 2;
    }

    public void clearChoice(String key) {
        prefs.edit().remove(key).apply();
    }

    public void markChosen(String key) {
        prefs.edit().putInt(key, 2).apply();
    }
}
