/*
 * Binds an ActivityChangeCover's toolbar, title and artist labels, cover-source options, song-name
 * label, apply-to-songs checkbox and cover image to views under the given root, and clears those
 * references in unbind. No click listeners are attached here, so the activity has to wire its own
 * clicks. The superclass binds its fields before these and releases them after.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityChangeCover_ViewBinding extends BaseActivity_ViewBinding {
    private ActivityChangeCover target;

    public ActivityChangeCover_ViewBinding(ActivityChangeCover target, View source) {
        super(target, source);

        this.target = target;

        target.toolbarEditLyrics = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarEditLyrics'", Toolbar.class);
        // The banner container id comes from the uCrop library's R class, so the layout has to use
        // that id.
        target.llBannerBottom = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvTitle'", TextView.class);
        target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_artist_name, "field 'tvArtist'", TextView.class);
        // This field is bound as a plain View to the ll_revert_default id, so its type is not
        // checked.
        target.tv_revert_default = Utils.findRequiredView(source, R.id.ll_revert_default, "field 'tv_revert_default'");
        target.tvSearchOnline = Utils.findRequiredViewAsType(source, R.id.tv_search_online, "field 'tvSearchOnline'", TextView.class);
        target.tv_use_phone_photo = Utils.findRequiredViewAsType(source, R.id.tv_use_phone_photo, "field 'tv_use_phone_photo'", TextView.class);
        target.tv_song_names = Utils.findRequiredViewAsType(source, R.id.tv_song_names, "field 'tv_song_names'", TextView.class);
        target.cb_apply_to_songs = Utils.findRequiredViewAsType(source, R.id.cb_apply_to_songs, "field 'cb_apply_to_songs'", CheckBox.class);
        target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    }

    @Override
    public void unbind() {
        ActivityChangeCover target = this.target;
        // A second unbind throws, because target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarEditLyrics = null;
        target.llBannerBottom = null;
        target.tvTitle = null;
        target.tvArtist = null;
        target.tv_revert_default = null;
        target.tvSearchOnline = null;
        target.tv_use_phone_photo = null;
        target.tv_song_names = null;
        target.cb_apply_to_songs = null;
        target.ivItemSongAvatar = null;

        super.unbind();
    }
}
