/*
 * Connects a SongTagEditFragment to its inflated layout: the constructor looks up each view by id,
 * stores it in the fragment's fields and attaches click handlers, and unbind reverses all of it
 * before handing off to the base binding. The cover image and the change-cover button both route
 * to changeCover, the loading overlay to clickFake, and the OK and cancel buttons to save and
 * dismiss. Each clickable view is also kept here so its listener can be cleared later.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class SongTagEditFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null from construction until unbind; null marks a binding that has already been
     * released.
     */
    private SongTagEditFragment target;

    /**
     * These fields hold the views that got listeners, because unbind must reach them after the
     * fragment's own fields are cleared; the OK, cancel and change-cover buttons have no fragment
     * field at all.
     */
    private View viewCover;

    private View viewLoading;

    private View viewOk;

    private View viewCancel;

    private View viewChangeCover;

    public SongTagEditFragment_ViewBinding(final SongTagEditFragment target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // Required lookups fail at bind time if the layout lacks the id, naming the field in the
        // message, so a layout change that drops a view shows up here.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title1, "field 'tvTitle'", EditText.class);
        target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title2, "field 'albumTitle'", EditText.class);
        target.ed_artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'ed_artist'", EditText.class);
        target.ed_genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'ed_genre'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // One lookup serves both the ivCover field and its click handler: the view is found once,
        // then cast to the field's type.
        view = Utils.findRequiredView(source, R.id.iv_cover_edit_tag, "field 'ivCover' and method 'changeCover'");
        target.ivCover = Utils.castView(view, R.id.iv_cover_edit_tag, "field 'ivCover'", AppCompatImageView.class);
        viewCover = view;
        // ButterKnife's debouncing listener ignores further taps until it re-enables itself on the
        // main thread, so a quick double tap does not run changeCover twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeCover();
            }
        });
        target.lbAlbum = Utils.findRequiredViewAsType(source, R.id.lb_album, "field 'lbAlbum'", TextView.class);
        target.lbArtist = Utils.findRequiredViewAsType(source, R.id.lb_artist, "field 'lbArtist'", TextView.class);
        target.lbGenre = Utils.findRequiredViewAsType(source, R.id.lb_genre, "field 'lbGenre'", TextView.class);
        target.lbTitle = Utils.findRequiredViewAsType(source, R.id.lb_title, "field 'lbTitle'", TextView.class);
        target.frBottomNativeAds = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads,"field 'frBottomNativeAds'", ViewGroup.class);
        // Giving the loading overlay a click listener makes it consume taps, which go to clickFake
        // instead of the views beneath it.
        view = Utils.findRequiredView(source, R.id.vg_loading, "field 'frLoading' and method 'clickFake'");
        target.frLoading = Utils.castView(view, R.id.vg_loading, "field 'frLoading'", ViewGroup.class);
        viewLoading = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickFake();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'save'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.save();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'dismiss'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismiss();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_change_cover, "method 'changeCover'");
        this.viewChangeCover = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeCover();
            }
        });
    }

    /**
     * Calling unbind twice throws; target is cleared first so a second call sees null.
     */
    @Override
    public void unbind() {
        SongTagEditFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling these fields drops the fragment's references to its views.
        target.tvTitle = null;
        target.albumTitle = null;
        target.ed_artist = null;
        target.ed_genre = null;
        target.toolbar = null;
        target.ivCover = null;
        target.lbAlbum = null;
        target.lbArtist = null;
        target.lbGenre = null;
        target.lbTitle = null;
        target.frBottomNativeAds = null;
        target.frLoading = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // back into the fragment.
        viewCover.setOnClickListener(null);
        viewCover = null;
        viewLoading.setOnClickListener(null);
        viewLoading = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewChangeCover.setOnClickListener(null);
        viewChangeCover = null;
        // The base binding is released last, after this subclass's own views.
        super.unbind();
    }
}
