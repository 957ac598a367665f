/*
 * Tests MainActivity's start through the app's own classes. start builds the activity, checks
 * MainActivityBase.appLaunching is set at once and cleared once the looper has run 5 s, and
 * returns the activity. The tests then count the ads asked for through a Robolectric shadow of
 * AdManager, click the tab strip, walk the storage permission rationale to a scan, play a song
 * into the mini player, and press back to the exit dialog. The tests that play audio bind a
 * hand-built MusicService, and closeTheApp closes what started wraps after each test.
 */
package com.obralix.music.ui.main;

import static looper.LibraryViews.shows;
import static looper.LibraryViews.wav;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.mp3.mp3player.R;

import app.ApplicationModule;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.player.ActivityPlayerNew;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import looper.Started;
import mediastore.MediaStoreStandIn;

/**
 * The start jobs, through the app's own classes: the main screen with its tabs and splash, the
 * storage permission and the scan, the mini player, and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MainActivityStartTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Wraps the activity controller that start builds and, in the mini-player test, the service
     * controller.
     */
    private final Started started = new Started();

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        started.close();
    }

    private MainActivity start() {
        MainActivity activity = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The flag is set as soon as setup returns, before the splash has run.
        assertTrue(MainActivityBase.appLaunching);
        // The splash stays at least 4 s, then the first-run dialogs follow it.
        idle(5000);
        // After 5 s of looper time the splash is done and the flag is cleared.
        assertFalse(MainActivityBase.appLaunching);
        return activity;
    }

    /** Counts the full-screen ads that the app asks the ad manager to show. */
    @Implements(adsmanager.AdManager.class)
    public static class CountingAdManager {
        /**
         * Static so the test can read and zero the counts without the shadow instance.
         */
        static int appOpen;
        static int interstitial;

        /**
         * Replaces AdManager's method, so no ad is shown; the call is only counted.
         */
        @Implementation
        protected void showAppOpen() {
            appOpen++;
        }

        @Implementation
        protected void showInterstitial() {
            interstitial++;
        }
    }

    /**
     * Robolectric applies the shadow only because the adsmanager package is instrumented.
     */
    @Test
    @Config(instrumentedPackages = "adsmanager", shadows = CountingAdManager.class)
    public void anActivityStartAsksForTheAppOpenAdOnceAlongWithTheInterstitial() {
        // Zeroed before the start, so the counts cover this start only.
        CountingAdManager.appOpen = 0;
        CountingAdManager.interstitial = 0;
        start();
        assertTrue(CountingAdManager.interstitial > 0);
        // At least one interstitial was asked for, and the app-open ad exactly as many times.
        assertEquals(CountingAdManager.interstitial, CountingAdManager.appOpen);
    }

    @Test
    public void startShowsTheTabsAndTappingOneShowsItsPage() {
        MainActivity activity = start();
        // After the splash's time no SplashLottieFragment is left in the fragment manager.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof SplashLottieFragment));
        ViewPager pager = activity.findViewById(R.id.pager_main);
        // The tab strip is the first child of pager_tab; its children are the tab views.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager_tab)).getChildAt(0);
        assertTrue(pager.getAdapter().getCount() > 1);
        // There is one tab view per pager page.
        assertEquals(pager.getAdapter().getCount(), strip.getChildCount());

        // Tapping the second tab selects page 1 both in the pager and in the activity's own
        // record.
        strip.getChildAt(1).performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, activity.getCurrentPage());
    }

    @Test
    public void withoutStorageTheRationaleShowsAndOnceGrantedTheScanFindsTheSongs() throws IOException {
        wav(music.getRoot(), "Alpha");
        wav(music.getRoot(), "Bravo");
        MediaStoreStandIn.install(music.getRoot());
        MainActivity activity = start();
        // Clears the dialogs recorded during the start, so the latest dialog is the rationale.
        ShadowDialog.reset();
        // The permission is not granted here, and the shadow reports that a rationale should show,
        // so the check shows the rationale dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true);

        activity.checkOverlayOrPerms();
        idle(200);
        MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_lbl_permission_storage_denied),
                rationale.getContentView().getText().toString());

        // Grant asks the system, which grants; the result starts the scan.
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button asked the system for READ_MEDIA_AUDIO.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Robolectric does not answer the request itself, so the test grants the permission and
        // then delivers the result with request code 1003.
        activity.onRequestPermissionsResult(1003, new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        activity.goToSongPage();
        idle(500);
        RecyclerView songs = activity.findViewById(R.id.rv_songs);
        assertNotNull(songs);
        // Polls until the songs list's adapter holds both scanned songs.
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 2);
        assertEquals(2, songs.getAdapter().getItemCount());
    }

    @Test
    public void theMiniPlayerShowsTheCurrentSongAndOpensThePlayer() throws IOException {
        wav(music.getRoot(), "Charlie");
        MediaStoreStandIn.install(music.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Robolectric runs no service by itself: the activity's bind gets the music service's own binder.
        MusicService service = started.service(Robolectric.buildService(MusicService.class)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        MainActivity activity = start();
        activity.checkOverlayOrPerms();
        // Polls until the scan has stored Charlie, the only song.
        waitFor(() -> ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInSongTable().size() == 1);

        MusicPlayer.playAllSongs(activity);
        // Polls until the mini player shows Charlie's title.
        waitFor(() -> "Charlie".equals(((TextView) activity.findViewById(R.id.tv_playing_song_title)).getText().toString()));
        TextView title = activity.findViewById(R.id.tv_playing_song_title);
        assertEquals(View.VISIBLE, activity.miniPlayerView.getVisibility());
        assertEquals("Charlie", title.getText().toString());

        // Tapping the mini player's title area starts ActivityPlayerNew.
        activity.findViewById(R.id.iv_song_title_author).performClick();
        idle(100);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPlayerNew.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void backOnTheTabsOpensTheExitDialogAndItsExitButtonClosesTheApp() {
        MainActivity activity = start();
        // Clears the recorded dialogs, so only dialogs shown after back are searched.
        ShadowDialog.reset();

        activity.onBackPressed();
        idle(200);
        View exit = null;
        // Keeps the last showing dialog whose layout has the exit button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_exit_yes) != null) {
                exit = dialog.findViewById(R.id.tv_exit_yes);
            }
        }
        assertNotNull(exit);
        // Before the exit button is tapped, the activity is not finishing.
        assertFalse(activity.isFinishing());
        exit.performClick();
        idle(500);
        // The exit button has finished the activity.
        assertTrue(activity.isFinishing());
    }
}
