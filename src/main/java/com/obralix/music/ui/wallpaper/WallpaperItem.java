/*
 * One pager page that shows a single drawable resource. newInstance stores the resource id in the
 * arguments bundle, onCreate reads it back, and onViewCreated passes it to SongUtils.loadImage for
 * the bound image view. onDestroyView releases the binding.
 */
package com.obralix.music.ui.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;

import app.util.SongUtils;

public class WallpaperItem extends BaseFragment {

    private int drawableRes;
    private Context context;
    private Unbinder unbinder;

    @BindView(R.id.iv_wallpaper)
    AppCompatImageView ivWallpaper;

    /**
     * Keeping the id in the arguments lets the framework restore it when the fragment is
     * recreated. onCreate reads getArguments directly, so a page must be built through this
     * method.
     */
    public static WallpaperItem newInstance(int drawableRes) {
        Bundle args = new Bundle();
        args.putInt("drawable", drawableRes);
        WallpaperItem fragment = new WallpaperItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        drawableRes = getArguments().getInt("drawable");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_wallpaper, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so ivWallpaper is already bound, and onCreate has already set
        // drawableRes and context.
        SongUtils.loadImage(context, drawableRes, drawableRes, ivWallpaper);
    }
}
