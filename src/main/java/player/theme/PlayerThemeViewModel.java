package player.theme;

import android.content.Context;

import androidx.lifecycle.c0_2;
import androidx.lifecycle.w0_2;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;

/**
 * Holds the theme being previewed and the theme last saved, each as an observable value.
 */
public class PlayerThemeViewModel extends w0_2 {
    public c0_2<PlayerTheme> previewTheme = new c0_2<>();
    public c0_2<PlayerTheme> savedTheme = new c0_2<>();

    public void updatePreview(PlayerTheme theme) {
        // Preview changes persist nothing; only saveTheme writes to preferences.
        previewTheme.p(theme);
    }

    public void saveTheme(Context context, PlayerTheme theme) {
        // Stored in preferences before savedTheme is updated.
        PreferenceHelper.setPlayerTheme(context, theme);
        savedTheme.p(theme);
    }
}
