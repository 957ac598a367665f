/*
 * Lets the user preview and pick a background theme (an image or a color) and an accent style, and
 * repaints a mock home screen in this activity as choices change. loadThemeData fills the adapters
 * from ThemeManager, and setupViews binds them to the preview views; applyStyleColors is called
 * from both and needs the adapters to exist first. Scrolling the theme list selects the matching
 * tab, and selecting a tab scrolls the list; selectedPosition is shared between the two so they
 * don't keep triggering each other. A custom wallpaper passes from bindItem to pickImage, then
 * through cropping, then to a wallpaper effect screen. Nothing is saved until the static
 * applyTheme runs.
 */
package com.obralix.music.ui.theme;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.theme.adapter.ThemeAdapter;
import com.obralix.music.ui.theme.adapter.ViewHolders$CustomImageVH;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import ads.FirebaseEventTracker;

import app.ApplicationModule;
import app.event.EventType;
import app.theme2.AccentStyle;
import app.theme2.ColorTheme;
import app.theme2.ImageTheme;
import app.theme2.Theme;
import app.theme2.ThemeBinder;
import app.theme2.ThemeManager;
import app.util.DisplayUtils;
import app.util.SongUtils;

import dialog.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the accent-list listener and as the ThemeBinder for the theme adapter, so the adapters
 * call back here for style picks and custom wallpaper slots.
 */
public class ThemeManagementActivity extends BaseActivity implements MStyleAdapter.OnAccentSelectListener, ThemeBinder {

    int initialTab = 0;
    /**
     * Read from the "DARK_LIGHT_THEME_KEY" extra in onCreate, defaulting to 1. A value of 1
     * selects the dark accent styles, the standard color themes and the image themes; any other
     * value selects the light styles, the extra color themes and the custom themes.
     */
    int themeMode = 1;
    /**
     * The theme being previewed. It is only written to ThemeManager when applyTheme runs.
     */
    Theme currentTheme;
    private ThemeAdapter imageAdapter;
    private PrevTabsAdapter prevTabsAdapter;
    private MStyleAdapter styleAdapter;
    private ThemePreviewSongAdapter previewSongAdapter;
    private AccentStyle currentStyle;
    /**
     * Shared by selectTab and selectImageItem. It starts at -1 so the first selection always goes
     * through. Each method stores its value here before acting, which lets the other skip the
     * echo.
     */
    private int selectedPosition = -1;
    /**
     * Set once the wallpaper effect screen returns OK. notifyThemeChanged checks it so the app can
     * refresh even if the user leaves without applying.
     */
    private boolean themeUpdated;
    /**
     * One-shot flag, so the custom slot's art is loaded only the first time a rightward scroll
     * reaches it.
     */
    private boolean scrollHandled = false;
    /**
     * Id of the custom image slot being edited. onCropResult replaces -1 with 51, the same id it
     * uses for its fallback ImageTheme.
     */
    private int customWallpaperId;
    /**
     * Temp file that UCrop is asked to write. onCropResult compares the returned URI against it
     * before going on.
     */
    private File cropOutputFile;

    int extraIndex = 0;
    /**
     * All three launchers are registered as field initializers so they exist before the activity
     * starts, which the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> wallpaperEffectLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onWallpaperEffectResult);

    private final ActivityResultLauncher<Intent> cropLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onCropResult);

    private final ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onImagePicked);

    @BindView(R.id.iv_bt_accept)
    ImageView iv_bt_accept;
    @BindView(R.id.ll_player_main)
    View bgPlayer;
    @BindView(R.id.player_progress_inactive)
    View bgProgress;
    @BindView(R.id.rv_themes)
    RecyclerView rvStyles;
    @BindView(R.id.ib_song_search)
    ImageView icSearch;
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayerTitle;
    @BindView(R.id.tv_current_per_total)
    TextView tvPlayerList;
    @BindView(R.id.txt_search_title)
    TextView tvSearch;
    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayerArtist;
    @BindView(R.id.prev_ic_pre)
    ImageView icPlayerPre;
    @BindView(R.id.prev_ic_play)
    ImageView icPlayerPlay;
    @BindView(R.id.prev_ic_next)
    ImageView icPlayerNext;
    @BindView(R.id.player_progress_active)
    View progress;
    @BindView(R.id.rv_themes_img)
    RecyclerView rvImages;
    @BindView(R.id.toolbar)
    Toolbar toolbarChangeTheme;
    @BindView(R.id.fl_preview_root_container)
    ViewGroup rootContainer;
    @BindView(R.id.prev_iv_shuffle)
    ImageView icShuffle;
    @BindView(R.id.prev_iv_sort)
    ImageView icSort;
    @BindView(R.id.iv_queue_playing)
    ImageView icPlayerList;
    @BindView(R.id.preview_rv_list_song)
    RecyclerView rvPrevListSong;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.rv_theme_prev_tabs)
    RecyclerView rvPrevTabs;
    @BindView(R.id.iv_main_bg)
    ImageView imgBg;
    @BindView(R.id.iv_wave)
    ImageView ivPlayerWave;

    /**
     * Negative quit-dialog action: drops the pending selection and only posts the change event
     * under notifyThemeChanged's conditions.
     */
    private void exitAndNotify(MaterialDialog dialog, DialogAction which) {
        notifyThemeChanged();
        finish();
    }

    /**
     * Positive quit-dialog action: saves the pending theme and style, then closes.
     */
    private void applyAndExit(MaterialDialog dialog, DialogAction which) {
        applyTheme(currentTheme, currentStyle);
        finish();
    }

    /**
     * Compares the theme with equals but the style only by styleResId. Two different AccentStyle
     * objects that share a resource count as unchanged.
     */
    private boolean isThemeChanged() {
        return !ThemeManager.getInstance().getCurrentTheme().equals(currentTheme)
                || currentStyle.styleResId != ThemeManager.getInstance().getCurrentStyle().styleResId;
    }

    /**
     * The tab position is converted with getSectionOffset to the adapter position where that
     * section starts. The list then jumps there without animating.
     */
    private void selectImageItem(int pos, boolean smoothScroll) {
        if (selectedPosition == pos) {
            return;
        }
        selectedPosition = pos;
        int index = imageAdapter.getSectionOffset(pos);
        rvImages.scrollToPosition(index);
    }

    private void refreshAdapters() {
        prevTabsAdapter.notifyDataSetChanged();
        previewSongAdapter.notifyDataSetChanged();
        styleAdapter.notifyDataSetChanged();
    }

    private void refreshImages() {
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Static so it can save a selection without this activity. The themeChanged checks only decide
     * whether an analytics event is logged; the save calls run either way. For example, picking
     * built-in image 3 while a color theme is saved logs "bg_image_3".
     */
    public static void applyTheme(Theme selectedTheme, AccentStyle accentStyle) {
        boolean themeChanged;
        Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        if (selectedTheme instanceof ImageTheme) {
            ImageTheme imageTheme = (ImageTheme) selectedTheme;
            // An image counts as new if the saved theme is not an image, or if its custom flag or
            // id differs.
            themeChanged = !(currentTheme instanceof ImageTheme)
                    || ((ImageTheme) currentTheme).custom != imageTheme.custom
                    || ((ImageTheme) currentTheme).id != imageTheme.id;
            ThemeManager.getInstance().saveImageTheme(imageTheme);
            if (themeChanged) {
                if (imageTheme.custom) {
                    FirebaseEventTracker.logExtraValueEvent("theme_selected",
                            "bg_image_custom");
                } else {
                    FirebaseEventTracker.logExtraValueEvent("theme_selected",
                            "bg_image_" + imageTheme.id);
                }
            }
        } else if (selectedTheme instanceof ColorTheme) {
            ColorTheme colorTheme = (ColorTheme) selectedTheme;
            themeChanged = !(currentTheme instanceof ColorTheme) || !TextUtils.equals(
                    ((ColorTheme) currentTheme).name, colorTheme.name);
            // The custom theme is cleared before a color theme is saved.
            ThemeManager.getInstance().clearCustomTheme();
            ThemeManager.getInstance().saveColorTheme(colorTheme);
            if (themeChanged) {
                FirebaseEventTracker.logExtraValueEvent("theme_selected",
                        colorTheme.name);
            }
        }

        // A null accentStyle leaves the saved style as it is. Otherwise the style is saved, and it
        // is logged only when its accentId differs.
        if (accentStyle != null) {
            themeChanged = ThemeManager.getInstance().getCurrentStyle().accentId != accentStyle.accentId;
            ThemeManager.getInstance().saveStyle(accentStyle);
            if (themeChanged) {
                FirebaseEventTracker.logExtraValueEvent("theme_selected",
                        "color_" + accentStyle.accentId);
            }
        }

        // The broadcast only goes out while the music service is running. The EventBus post below
        // happens in every case.
        final MusicService service = MusicPlayer.service;
        if (service != null) {
            service.broadcastChange("com.obralix.music.mp3.mp3player.themechanged");
        }
        EventBus.getDefault().post(EventType.CHANGE_THEME);
    }

    private void setViewVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes up no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancel leaves without saving and Apply saves before leaving. Either way the activity
     * finishes.
     */
    private void showQuitDialog() {
        DialogUtils.createBaseBuilder(this)
                .content(R.string.msg_quit_theme_manager)
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> exitAndNotify(dialog, which))
                .positiveText(R.string.str_apply)
                .onPositive((dialog, which) -> applyAndExit(dialog, which))
                .build()
                .show();
    }

    /**
     * Looks up both background views on each call. iv_main_bg is required, and iv_theme_bg is
     * updated only if present. topColor and bottomColor are used as color resource ids, both as
     * drawables and through ContextCompat.getColor.
     */
    private void updateBackground(View layout, Theme theme) {
        ImageView imgThemeBg = findViewById(R.id.iv_main_bg);
        ImageView imgBg = findViewById(R.id.iv_theme_bg);
        if (imgThemeBg != null) {
            if (theme instanceof ColorTheme) {
                ColorTheme colorTheme = (ColorTheme) theme;
                // Equal top and bottom colors mean a flat color, so the status bar is painted with
                // that color directly. Gradients and images go through setupStatusBar instead.
                if (colorTheme.topColor == colorTheme.bottomColor) {
                    imgThemeBg.setImageResource(colorTheme.topColor);
                    if (imgBg != null) {
                        imgBg.setImageResource(colorTheme.topColor);
                    }

                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(this, colorTheme.topColor));
                } else {
                    imgThemeBg.setImageDrawable(SongUtils.createGradientBackground(this, colorTheme.topColor, colorTheme.bottomColor));
                    if (imgBg != null) {
                        imgBg.setImageDrawable(SongUtils.createGradientBackground(this, colorTheme.topColor, colorTheme.bottomColor));
                    }
                    View appBar = findViewById(R.id.app_bar);
                    if (appBar != null) {
                        setupStatusBar(appBar);
                    }
                }
            } else if (theme instanceof ImageTheme) {
                ImageTheme imageTheme = (ImageTheme) theme;
                // Custom images are loaded from the file named by the theme's cache key, while
                // built-in images draw themselves through applyTo.
                if (imageTheme.custom) {
                    String filePath = SongUtils.getCustomThemeFilePath(imageTheme.getCacheKey());
                    SongUtils.loadCoverWithFileDate(this, filePath, R.color.colorAccent, imgThemeBg);
                } else {
                    imageTheme.applyTo(imgThemeBg);
                }
                if (imgBg != null) {
                    if (imageTheme.custom) {
                        String filePath = SongUtils.getCustomThemeFilePath(imageTheme.getCacheKey());
                        SongUtils.loadCoverWithDefault(this, filePath, R.color.colorAccent, imgBg);
                    } else {
                        imageTheme.applyTo(imgBg);
                    }
                }
                View appBar = findViewById(R.id.app_bar);
                if (appBar != null) {
                    setupStatusBar(appBar);
                }
            }
        }
    }

    // Maps the image list's view type to the tab that shows it
    private void selectTab(int pos) {
        // For example, view types 0 and 1 both map to tab 0, type 2 to tab 1, and type 3 to tab 2.
        // Any other type gives -1.
        int index = switch (pos) {
            case 0 ->
                    0;
            case 1 ->
                    0;
            case 2 ->
                    1;

            case 3 ->
                    2;
            default ->
                    -1;
        };
        // Storing the index before selecting the tab means the resulting onTabSelected call sees
        // an equal selectedPosition and does not scroll the list back.
        if (selectedPosition == index) {
            return;
        }
        selectedPosition = index;
        tabLayout.selectTab(tabLayout.getTabAt(index));
    }

    /**
     * The toolbar must be the action bar before the up arrow is shown. The data has to be loaded
     * before setupViews, which binds the adapters and uses currentStyle.
     */
    private void init() {
        setSupportActionBar(toolbarChangeTheme);
        showHomeAsUp();
        loadThemeData();
        setupViews();
    }

    /**
     * Binds every preview list, paints the preview with the current style and background, and
     * links the tabs to the image list in both directions.
     */
    private void setupViews() {
        rvStyles.setAdapter(styleAdapter);
        //Bind preview

        tvPlayerTitle.setText(getString(R.string.str_playing_song_txt));
        tvPlayerArtist.setText(getString(R.string.str_artist));

        // Needs prevTabsAdapter and previewSongAdapter, which loadThemeData has already created.
        applyStyleColors(currentStyle);

        rvPrevTabs.setAdapter(prevTabsAdapter);
        rvPrevListSong.setAdapter(previewSongAdapter);

        setViewVisible(rvImages, true);
        rvImages.setAdapter(imageAdapter);
        // Uses the scroll direction to choose which edge item decides the tab. Scrolling right
        // uses the last fully visible item and scrolling left uses the first.
        rvImages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                int pos = -1;
                // The item whose position equals the custom slot count is cast to the custom image
                // holder. When a rightward scroll first makes it the last visible item, its art is
                // loaded.
                int first = imageAdapter.getCustomSlotCount();
                if (dx > 0) {
                    if (!scrollHandled && first > 0 && first == layoutManager.findLastVisibleItemPosition()) {
                        View view = layoutManager.findViewByPosition(first);
                        if (view != null) {
                            ViewHolders$CustomImageVH viewHolder = (ViewHolders$CustomImageVH) recyclerView.getChildViewHolder(view);
                            if (viewHolder != null) {
                                scrollHandled = true;
                                viewHolder.loadArt();
                            }
                        }
                    }
                    pos = layoutManager.findLastCompletelyVisibleItemPosition();
                } else if (dx < 0) {
                    pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                }

                // pos stays -1 when dx is 0, and it is also -1 when no item is fully visible.
                // Either way the tab is left alone.
                if (pos == -1) {
                    return;
                }

                final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // The tab is chosen from the item's view type, not its position, so it follows
                    // whichever section is at that edge.
                    final int index = adapter.getItemViewType(pos);
                    selectTab(index);
                }
            }
        });
        updateBackground(rootContainer, currentTheme);

        // Clearing first keeps only one tab listener attached.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectImageItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Starts on the first tab. Because selectedPosition is still -1, the list is positioned at
        // the first section.
        tabLayout.selectTab(tabLayout.getTabAt(0));
    }

    /**
     * Builds a separate Resources.Theme from the style so its attributes can be read without
     * changing the activity's own theme. This is what lets the preview follow accent picks live.
     */
    private void applyStyleColors(AccentStyle accentStyle) {
        final Resources.Theme newTheme = getResources().newTheme();
        newTheme.applyStyle(accentStyle.styleResId, true);
        //General
        final int mainColor = ContextCompat.getColor(this,
                SongUtils.getThemeResourceId(newTheme, R.attr.home_accent_color));
        final int mainTabLineUnselectColor = SongUtils.getThemeData(newTheme, R.attr.home_tab_line_unselect_color);
        final int mainTabUnselectColor = SongUtils.getThemeData(newTheme, R.attr.home_tab_unselect_color);
        prevTabsAdapter.setSelectedLineColor(mainColor);
        prevTabsAdapter.setSelectedTextColor(mainColor);
        prevTabsAdapter.setUnselectedLineColor(mainTabLineUnselectColor);
        prevTabsAdapter.setUnselectedTextColor(mainTabUnselectColor);

        final int mainTextTitleColor = SongUtils.getThemeData(newTheme, R.attr.home_text_main_color);
        final int mainTextSubTitleColor = SongUtils.getThemeData(newTheme, R.attr.home_text_second_color);
        final int mainButtonColor = SongUtils.getThemeData(newTheme, R.attr.home_button_color);
        final int mainTintColor = SongUtils.getThemeData(newTheme, R.attr.home_accent_color);
        previewSongAdapter.setTitleColor(mainTextTitleColor);
        previewSongAdapter.setAccentColor(mainTextSubTitleColor);
        previewSongAdapter.setIconTint(mainButtonColor);
        previewSongAdapter.playingTextColor = mainTintColor;

        // -1 is the ARGB int 0xFFFFFFFF, so unselected tab text is opaque white and the selected
        // tab uses the accent.
        tabLayout.setTabTextColors(-1, mainColor);
        tabLayout.setSelectedTabIndicatorColor(mainColor);
        //Preview main tabs
        final int toolbarBgColor = ContextCompat.getColor(this,
                SongUtils.getThemeResourceId(newTheme, R.attr.toolbar_bg_color));
        rvPrevTabs.setBackgroundColor(toolbarBgColor);
        //Footer player
        final int footerBgColor = SongUtils.getThemeData(newTheme, R.attr.home_bottom_player_bg_color);
        bgPlayer.setBackgroundColor(footerBgColor);

        icSearch.setColorFilter(mainButtonColor);
        icShuffle.setColorFilter(mainButtonColor);
        icSort.setColorFilter(mainButtonColor);
        tvSearch.setTextColor(mainTextSubTitleColor);
        tvPlayerArtist.setTextColor(mainTextSubTitleColor);
        tvPlayerTitle.setTextColor(mainTextTitleColor);
        tvPlayerList.setTextColor(mainTextTitleColor);
        icPlayerPre.setColorFilter(mainButtonColor);
        icPlayerPlay.setColorFilter(mainTintColor);
        icPlayerNext.setColorFilter(mainButtonColor);
        icPlayerList.setColorFilter(mainButtonColor);
        progress.setBackgroundColor(mainTintColor);
        ivPlayerWave.setColorFilter(mainTintColor);
        bgProgress.setBackgroundColor(SongUtils.getThemeData(newTheme, R.attr.bottom_progress_bg_color));
    }

    /**
     * Posts only after a wallpaper effect finished and only when the previewed theme is the very
     * object (==) stored as the saved image theme. For example, editing the wallpaper that is
     * already applied still refreshes the app.
     */
    private void notifyThemeChanged() {
        if (themeUpdated && currentTheme == ThemeManager.getInstance().getSavedImageTheme()) {
            EventBus.getDefault().post(EventType.CHANGE_THEME);
        }
    }

    /**
     * Reads the saved theme and style as the starting preview, then builds the style list and
     * theme list that themeMode selects.
     */
    private void loadThemeData() {
        currentStyle = ThemeManager.getInstance().getCurrentStyle();
        currentTheme = ThemeManager.getInstance().getCurrentTheme();

        if (themeMode == 1) {
            styleAdapter = new MStyleAdapter(this, ThemeManager.getInstance()
                    .getDarkAccentStyles(), this, currentStyle);
        } else {
            styleAdapter = new MStyleAdapter(this, ThemeManager.getInstance()
                    .getLightAccentStyles(), this, currentStyle);
        }

        List<ColorTheme> colorThemes = themeMode == 1 ?
                ThemeManager.getInstance().getColorThemes() : ThemeManager.getInstance().getExtraColorThemes();
        List<ColorTheme> themes = new ArrayList<>();
        List<ColorTheme> colors = new ArrayList<>();
        // A color theme that matches both checks is added to both lists. One that matches neither
        // is left out.
        for (ColorTheme theme : colorThemes) {
            if (ThemeManager.isThemeColor(theme)) {
                themes.add(theme);
            }
            if (ThemeManager.isSingleColor(theme)) {
                colors.add(theme);
            }
        }

        List<ImageTheme> imageThemes = themeMode == 1 ?
                ThemeManager.getInstance().getImageThemes() : ThemeManager.getInstance().getCustomThemes();
        // Images come first, then single colors, then gradients. The tabs are found by view type
        // and section offset, so the order of sections depends on this.
        List<Theme> displayThemes = new ArrayList<>();
        displayThemes.addAll(imageThemes);
        displayThemes.addAll(colors);
        displayThemes.addAll(themes);

        imageAdapter = new ThemeAdapter(this, displayThemes);
        prevTabsAdapter = new PrevTabsAdapter(this);
        // Songs from the database fill the preview list, so the preview shows the user's own
        // titles.
        List<Song> songs = ApplicationModule.getInstance().getGreenDaoHelper().getSongList(30);
        previewSongAdapter = new ThemePreviewSongAdapter(this, songs);
    }

    /**
     * After an OK result, rebinds the adapter's finished images and redraws the background so the
     * edited wallpaper shows at once.
     */
    private void onWallpaperEffectResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            themeUpdated = true;
            imageAdapter.promoteReadyImages();
            updateBackground(rootContainer, currentTheme);
        }
    }

    private void onCropResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK && activityResult.getData() != null) {
            final Uri result = UCrop.getOutput(activityResult.getData());
            // The crop is accepted only if the returned URI's last segment equals the requested
            // temp file's name and that file exists.
            if (result != null && cropOutputFile != null && cropOutputFile.getName().equals(result.getLastPathSegment()) && cropOutputFile.exists()) {
                final Intent wallpaperEffectIntent = new Intent(this, ActivityCustomWallpaperEffect2.class);
                wallpaperEffectIntent.putExtra("INPUT_FILE", cropOutputFile.getAbsolutePath());
                if (customWallpaperId == -1) {
                    customWallpaperId = 51;
                }

                final ImageTheme imageTheme = ThemeManager.getInstance().findImageThemeById(customWallpaperId);
                // The output name comes from the slot theme's cache key. If the id is not found,
                // it comes from a new custom ImageTheme with id 51.
                wallpaperEffectIntent.putExtra("OUT_FILE_NAME", (imageTheme != null ? imageTheme : new ImageTheme(51, true, 0)).getCacheKey());
                wallpaperEffectLauncher.launch(wallpaperEffectIntent);
            }
        }
    }

    private void onImagePicked(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            try {
                final Intent imageResult = activityResult.getData();
                Uri imageUri = imageResult.getData();
                if (imageUri == null) {
                    return;
                }

                // Each pick reuses the temp path, and onCropResult checks that the crop output
                // matches this file.
                cropOutputFile = new File(SongUtils.getTempThemePath());
                UCrop crop = UCrop.of(imageUri, Uri.fromFile(cropOutputFile));
                UCrop.Options options = new UCrop.Options();
                // The first argument is the index of the default ratio. Counting from 0, index 3
                // is the "Device" entry built from the screen's width and height.
                options.setAspectRatioOptions(3,
                        new AspectRatio("2:5", 2, 5),
                        new AspectRatio("1:2", 1, 2),
                        new AspectRatio("9:16", 9, 16),
                        new AspectRatio("Device", DisplayUtils.getScreenWidth(ThemeManagementActivity.this), DisplayUtils.getScreenHeight(ThemeManagementActivity.this)),
                        new AspectRatio("2:3", 2, 3),
                        new AspectRatio("5:6", 5, 6),
                        new AspectRatio("1:1", 1, 1)
                );
                crop.withOptions(options);
                cropLauncher.launch(crop.getIntent(ThemeManagementActivity.this));
            } catch (Exception e) {
                Log.e("music player", "process result select image err: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Runs from the privacy-policy dialog, so the picker opens only after the user has accepted.
     */
    private void onPermissionGranted(MaterialDialog dialog, DialogAction which) {
        pickImage();
    }

    public void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickImageLauncher.launch(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            Intent intent1 = Intent.createChooser(intent, getString(R.string.str_select_photo));
            try {
                pickImageLauncher.launch(intent1);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * The layout must be set before ButterKnife binds the views, and themeMode must be read before
     * init, because loadThemeData depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "theme_manage");
        setContentView(R.layout.activity_theme_management);
        ButterKnife.bind(this);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            themeMode = extras.getInt("DARK_LIGHT_THEME_KEY", 1);
        }
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // *************************************
    // CALLBACK CLICK
    // *************************************

    @OnClick(R.id.iv_bt_accept)
    public void btActionClick() {
        // Shows a loading image on the button while the theme is saved, then closes.
        iv_bt_accept.setImageResource(R.drawable.img_loading);
        applyTheme(currentTheme, currentStyle);
        finish();
    }

    /**
     * ThemeBinder callback for a custom wallpaper slot. It remembers the slot id for onCropResult.
     * If showPrivacyPolicy returns true, opening the picker is left to the onPermissionGranted
     * callback passed to it.
     */
    @Override
    public void bindItem(ImageTheme item, int position) {
        customWallpaperId = item.id;
        if (SongUtils.canTriggerClick() && !DialogUtils.showPrivacyPolicy(this, this::onPermissionGranted)) {
            pickImage();
        }
    }

    /**
     * Only repaints the preview and its lists. The style is saved later by applyTheme.
     */
    @Override
    public void onAccentSelected(AccentStyle accentStyle) {
        currentStyle = accentStyle;
        applyStyleColors(accentStyle);
        refreshAdapters();
    }

    @Override
    public Theme getSelectedTheme() {
        return currentTheme;
    }

    /**
     * Sends an existing custom image straight to the effect screen in edit mode, with the slot's
     * cache key as the output name, and skips picking and cropping.
     */
    @Override
    public void unbindItem(ImageTheme item, int position) {
        customWallpaperId = item.id;
        final Intent intent = new Intent(this, ActivityCustomWallpaperEffect2.class);
        intent.putExtra("INPUT_FILE_EDIT", 1);
        intent.putExtra("OUT_FILE_NAME", item.getCacheKey());
        wallpaperEffectLauncher.launch(intent);
    }

    /**
     * Asks whether to apply if the pending choice differs from what is saved. Otherwise it exits,
     * posting the change event only when notifyThemeChanged's conditions hold.
     */
    @Override
    public void onBackPressed() {
        if (isThemeChanged()) {
            showQuitDialog();
        } else {
            notifyThemeChanged();
            super.onBackPressed();
        }
    }

    /**
     * Sends the toolbar's up button through the same back logic, so the quit prompt is shown here
     * too.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Updates the previewed theme and background, then rebinds the theme list so items can show
     * the new choice through getSelectedTheme.
     */
    @Override
    public void onThemeSelected(Theme theme) {
        currentTheme = theme;
        updateBackground(rootContainer, theme);
        refreshImages();
    }
}
