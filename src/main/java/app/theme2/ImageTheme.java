package app.theme2;

import android.widget.ImageView;

import com.obralix.music.mp3.mp3player.R;

import app.util.SongUtils;

/**
 * A background picture: a drawable resource, or for a custom theme the picture file that the
 * wallpaper editor writes under {@link #getCacheKey()}.
 */
public class ImageTheme extends Theme {

    public final int id;
    public final boolean custom;
    private final int drawableRes;

    public ImageTheme(int id, boolean custom, int drawableRes) {
        this.id = id;
        this.custom = custom;
        this.drawableRes = drawableRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    /**
     * File name of a custom theme's picture, one per slot.
     */
    public String getCacheKey() {
        return (custom ? "custom_theme_" : "image_theme_") + id;
    }

    public void applyTo(ImageView imageView) {
        if (custom) {
            SongUtils.loadCoverWithFileDate(imageView.getContext(),
                    SongUtils.getCustomThemeFilePath(getCacheKey()), R.color.colorAccent, imageView);
        } else {
            imageView.setImageResource(drawableRes);
        }
    }
}
