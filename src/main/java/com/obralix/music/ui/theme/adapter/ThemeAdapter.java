/*
 * Splits a flat list of themes into four ordered sections (custom images, packaged image
 * resources, single-color themes, other color themes) and shows them to a RecyclerView as one
 * list. The custom section holds every ready custom image, plus one extra slot at its front taken
 * from the pending list while fewer than five are ready. getItem, getItemViewType and getItemCount
 * each repeat the same section arithmetic, so any change to section sizes or order has to be made
 * in all three and in getSectionOffset. promoteReadyImages moves pending images whose file now
 * exists into the ready list and refreshes the whole list.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import app.theme2.Theme;
import app.theme2.ThemeBinder;
import app.theme2.ColorTheme;
import app.theme2.ImageTheme;
import app.theme2.ThemeManager;

import app.util.SongUtils;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
    private static final int VIEW_TYPE_CUSTOM_IMAGE = 0;
    private static final int VIEW_TYPE_IMAGE_RESOURCE = 1;
    private static final int VIEW_TYPE_BUILDIN_COLOR = 2;
    private static final int VIEW_TYPE_COLOR_THEME = 3;
    private final ThemeBinder listener;
    /**
     * Custom image themes whose file check succeeded; each one gets its own slot in the custom
     * section.
     */
    private final ArrayList<ImageTheme> readyCustomImages = new ArrayList<>();
    /**
     * Custom image themes without a file yet; only the first is ever shown, in slot 0, and only
     * while fewer than five images are ready.
     */
    private final ArrayList<ImageTheme> pendingCustomImages = new ArrayList<>();
    private final ArrayList<ImageTheme> imageResources = new ArrayList<>();
    private final ArrayList<ColorTheme> builtinColorThemes = new ArrayList<>();
    private final ArrayList<ColorTheme> colorThemes = new ArrayList<>();
    private WeakReference<ViewHolders$CustomImageVH> customImageHolder = new WeakReference<>(null);

    public ThemeAdapter(ThemeBinder listener, List<Theme> themes) {
        this.listener = listener;
        classifyItems(themes);
    }

    /**
     * Sorts each theme into one list by its type and flags, keeping input order within each list.
     * Anything that is not an ImageTheme is cast to ColorTheme.
     */
    private void classifyItems(List<Theme> themes) {
        for (Theme theme : themes) {
            if (theme instanceof ImageTheme) {
                ImageTheme imageTheme = (ImageTheme) theme;
                if (imageTheme.custom) {
                    if (SongUtils.hasCustomThemeFile(imageTheme.getCacheKey())) {
                        readyCustomImages.add(imageTheme);
                    } else {
                        pendingCustomImages.add(imageTheme);
                    }
                } else {
                    imageResources.add(imageTheme);
                }
            } else {
                ColorTheme colorTheme = (ColorTheme) theme;
                if (colorTheme == null) return;
                // Themes ThemeManager counts as single-color go to the built-in color section,
                // which is placed before the other color themes.
                if (ThemeManager.isSingleColor(colorTheme)) {
                    builtinColorThemes.add(colorTheme);
                } else {
                    colorThemes.add(colorTheme);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For example, with 3 ready images and 2 resources, ci is 4. Position 0 is pending[0],
     * positions 1 to 3 are ready[0] to ready[2], positions 4 and 5 are resources, and colors
     * follow. With five or more ready images, ci equals the ready count, the offset is 0 and no
     * pending slot exists.
     */
    private Theme getItem(int position) {
        int ci = readyCustomImages.size();
        if (ci < 5) ci++;
        if (position < ci) {
            // With fewer than 5 ready images, slot 0 holds a pending custom image
            if (position == 0 && readyCustomImages.size() < 5) {
                return pendingCustomImages.get(0);
            }
            // The other custom slots show the ready custom images
            int offset = readyCustomImages.size() < 5 ? 1 : 0;
            return readyCustomImages.get(position - offset);
        } else {
            position -= ci;
            if (position < imageResources.size()) {
                return imageResources.get(position);
            } else {
                position -= imageResources.size();
                if (position < builtinColorThemes.size()) {
                    return builtinColorThemes.get(position);
                } else {
                    position -= builtinColorThemes.size();
                    return colorThemes.get(position);
                }
            }
        }
    }

    /**
     * Returns a running total of section sizes. With 3 ready images and 2 resources,
     * IMAGE_RESOURCE gives 1 + 3 + 2 = 6, and BUILDIN_COLOR adds the built-in color count on top
     * of that. Sections other than these three return -1.
     */
    public int getSectionOffset(int section) {
        switch (section) {
            case VIEW_TYPE_CUSTOM_IMAGE:
                return 0;
            case VIEW_TYPE_IMAGE_RESOURCE:
                return ((readyCustomImages.size() < 5 ? 1 : 0) + readyCustomImages.size()
                        + imageResources.size());
            case VIEW_TYPE_BUILDIN_COLOR:
                return ((readyCustomImages.size() < 5 ? 1 : 0) + readyCustomImages.size()
                        + imageResources.size() + builtinColorThemes.size());
            default:
                return -1;
        }
    }

    /**
     * Returns the ready image count, lowered by one when it is exactly 5, or -1 when the result is
     * 0. For example, 3 gives 3, 5 gives 4 and 0 gives -1.
     */
    public int getCustomSlotCount() {
        int count = readyCustomImages.size();
        if (count == 5) count--;
        return count > 0 ? count : -1;
    }

    /**
     * The list iterator lets images be removed from the pending list while walking it. Promotion
     * changes both the size and the contents of the custom section, so the whole list is refreshed
     * rather than single items.
     */
    public void promoteReadyImages() {
        ListIterator<ImageTheme> iterator = pendingCustomImages.listIterator();
        while (iterator.hasNext()) {
            ImageTheme ready = iterator.next();
            if (SongUtils.hasCustomThemeFile(ready.getCacheKey())) {
                iterator.remove();
                readyCustomImages.add(ready);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    /**
     * Both color view types fall to ThemeVH, which draws either a solid or a gradient background.
     */
    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CUSTOM_IMAGE:
                return new ViewHolders$CustomImageVH(parent, listener);
            case VIEW_TYPE_IMAGE_RESOURCE:
                return new ViewHolders$ImageResourceVH(parent, listener);
            default:
                return new ViewHolders$ThemeVH(parent, listener);
        }
    }

    @Override
    public int getItemCount() {
        int ci = readyCustomImages.size();
        if (ci < 5) ci++;
        return ci + imageResources.size() + builtinColorThemes.size() + colorThemes.size();
    }

    /**
     * Follows the same section walk as getItem. The third test subtracts the resource count
     * without changing position.
     */
    @Override
    public int getItemViewType(int position) {
        int ci = readyCustomImages.size();
        if (ci < 5) ci++;
        if (position < ci) {
            return VIEW_TYPE_CUSTOM_IMAGE;
        } else {
            position -= ci;
            if (position < imageResources.size()) {
                return VIEW_TYPE_IMAGE_RESOURCE;
            } else if (position - imageResources.size() < builtinColorThemes.size()) {
                return VIEW_TYPE_BUILDIN_COLOR;
            } else {
                return VIEW_TYPE_COLOR_THEME;
            }
        }
    }
}
