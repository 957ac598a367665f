package com.obralix.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import mediastore.MediaStoreStandIn;

/**
 * The start command (see README): launches the app from its launcher activity under Robolectric, with the
 * media-store stand-in serving the audio files of -Dstart.folder, and writes a PNG of the main screen and of
 * each tab to -Dstart.out. Run it with: mvn test -Dtest=StartApp -Dstart.folder=DIR [-Dstart.out=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        File folder = new File(System.getProperty("start.folder", "."));
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        MediaStoreStandIn.install(folder);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(60);
        View root = activity.getWindow().getDecorView();
        shoot(root, new File(out, "main.png"));

        // The first run asks for a theme (SetupThemeDialog); its OK goes on to the permission check and the scan.
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()) {
            MaterialDialog setup = (MaterialDialog) ShadowDialog.getLatestDialog();
            shoot(setup.getWindow().getDecorView(), new File(out, "setup.png"));
            setup.getActionButton(DialogAction.POSITIVE).performClick();
            settle(30);
        }

        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager_tab)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).performClick();
            settle(20);
            shoot(root, new File(out, "tab-" + i + ".png"));
        }
        System.out.println("start: screens written to " + out.getAbsolutePath());
    }

    /** Lets the app's worker threads run for real while the main looper's clock moves on. */
    private static void settle(int steps) {
        for (int i = 0; i < steps; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void shoot(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
