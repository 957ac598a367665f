/*
 * Walks the custom wallpaper flow in ThemeManagementActivity. Binding the first custom image slot
 * starts a picker, and its result leads to a crop request whose output file the test writes
 * itself. The crop result then opens ActivityCustomWallpaperEffect2, where a blur of 60 is set and
 * accepted. Each outside screen is answered by hand through shadow results, in the order the
 * activity starts them. Finally the slot is selected and accepted, and ThemeManager must report it
 * as current with a saved image theme.
 */
package com.obralix.music.ui.theme;

import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygoo.widget.VerticalRangeSeekBar;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.theme2.ImageTheme;
import app.theme2.ThemeManager;
import app.util.SongUtils;

/** A photo becomes the app's wallpaper: picked, cropped, blurred, then applied. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class WallpaperThemeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedPhotoIsBlurredSavedAndAppliedAsTheTheme() throws Exception {
        ThemeManagementActivity themes = Robolectric.buildActivity(ThemeManagementActivity.class).setup().get();
        // The first custom slot; its cache key later names the wallpaper file that the effect
        // screen writes.
        ImageTheme slot = ThemeManager.getInstance().getCustomThemes().get(0);
        themes.bindItem(slot, 0);
        idle(300);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // A dialog may show after binding; when it is showing, its positive button is tapped
        // before the next started activity is read, and when it is not, the flow goes straight on.
        if (privacy instanceof MaterialDialog && privacy.isShowing()) {
            ((MaterialDialog) privacy).getActionButton(DialogAction.POSITIVE).performClick();
            idle(300);
        }

        // The gallery answers with a photo; the crop screen writes its output file.
        Intent pick = shadowOf(themes).getNextStartedActivity();
        // A 40 by 80 PNG, written at full quality, serves as the gallery's answer.
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(themes).getNextStartedActivity();
        // The crop request names its output URI under the uCrop extra key. No cropping screen runs
        // here, so the test copies the photo there itself and then returns the same key so the
        // activity finds the file.
        Uri cropped = crop.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(themes).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("com.yalantis.ucrop.OutputUri", cropped));

        // The effect screen blurs the picture and saves it under the slot's key.
        Intent effect = shadowOf(themes).getNextStartedActivity();
        // Checks that the crop result led to the effect editor and not to another screen.
        assertEquals(ActivityCustomWallpaperEffect2.class.getName(), effect.getComponent().getClassName());
        ActivityCustomWallpaperEffect2 editor = Robolectric.buildActivity(ActivityCustomWallpaperEffect2.class, effect).setup().get();
        ImageView preview = editor.findViewById(R.id.iv_main_bg);
        // The blur slider is moved only after the preview has a drawable.
        waitFor(() -> preview.getDrawable() != null);
        ((VerticalRangeSeekBar) editor.findViewById(R.id.sb_blur_vertical)).setProgress(60);
        // A real sleep followed by a main-looper idle gives work started by the slider change time
        // to finish before accept is tapped.
        Thread.sleep(300);
        idle(300);
        editor.findViewById(R.id.iv_bt_accept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The blur value set on the slider, 60, is the one read back from the preferences.
        assertEquals(60, PreferenceHelper.getCustomThemeEffectBlur(editor));
        // The saved wallpaper path is derived from the slot's cache key, so the file must exist at
        // that exact path.
        File wallpaper = new File(SongUtils.getCustomThemeFilePath(slot.getCacheKey()));
        assertTrue(wallpaper.exists());

        // The editor ran in its own controller, so its result is delivered to the theme screen by
        // hand, with no data.
        shadowOf(themes).receiveResult(effect, Activity.RESULT_OK, null);
        themes.onThemeSelected(slot);
        idle(300);
        themes.findViewById(R.id.iv_bt_accept).performClick();
        idle(300);
        // Only after the slot is selected, accept is tapped and the looper idles must ThemeManager
        // report the slot as current.
        assertEquals(slot, ThemeManager.getInstance().getCurrentTheme());
        assertNotNull(ThemeManager.getInstance().getSavedImageTheme());
    }
}
