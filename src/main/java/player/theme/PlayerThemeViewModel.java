/*
 * Holds two observable theme values for the theme screen. updatePreview only publishes
 * previewTheme, while saveTheme writes the preference first and then publishes savedTheme. Both
 * use setValue, so callers must be on the main thread.
 */
package player.theme;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;

public class PlayerThemeViewModel extends ViewModel {
    public MutableLiveData<PlayerTheme> previewTheme = new MutableLiveData<>();
    public MutableLiveData<PlayerTheme> savedTheme = new MutableLiveData<>();

    public void updatePreview(PlayerTheme theme) {
        previewTheme.setValue(theme);
    }

    public void saveTheme(Context context, PlayerTheme theme) {
        PreferenceHelper.setPlayerTheme(context, theme);
        savedTheme.setValue(theme);
    }
}
