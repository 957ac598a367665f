/*
 * Shows cover image URLs as square thumbnails in a RecyclerView and reports the URL the user taps.
 * setItems replaces the whole list and clearItems empties it. Each bind loads its URL with Glide
 * and attaches a debounced click that passes that URL to the listener.
 */
package com.obralix.music.ui.tageditor.searchOnline;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.DebouncedClickListener;
import app.util.DisplayUtils;

public class SearchCoverAdapter extends RecyclerView.Adapter<SearchCoverAdapter.ViewHolder> {
  private OnCoverSelectedListener listener;
  private final List<String> paths = new ArrayList<>();
  /**
   * In the code here this map is only ever cleared, together with the paths in clearItems.
   */
  private final HashMap<String, Bitmap> bitmapCache = new HashMap<>();
  private final int thumbSize;

  public SearchCoverAdapter() {
    // Three thumbnails fit across the screen; on a screen 1080 px wide each is decoded at 360 ×
    // 360.
    this.thumbSize = DisplayUtils.getScreenWidth(BaseApplication.instance) / 3;
  }

  public void clearItems() {
    paths.clear();
    bitmapCache.clear();
    notifyDataSetChanged();
  }

  public void setItems(List<String> paths) {
    this.paths.clear();
    this.paths.addAll(paths);
    notifyDataSetChanged();
  }

  public void setListener(OnCoverSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.item_cover, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Guards against binding while the list is empty, for example right after clearItems; an empty
    // URL skips both loading and the click listener.
    if (UtilsLib.isEmptyList(paths)) return;

    String path = paths.get(position);

    if (TextUtils.isEmpty(path)) return;

        try {
            // Uses the application context so the request does not depend on the item view's host.
            // An exception is only logged, so the click listener below is still attached.
            Glide.with(holder.itemView.getContext().getApplicationContext())
                .load(path)
                .placeholder(R.drawable.ic_cover_song_default)
                .error(R.drawable.image_error)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .override(thumbSize, thumbSize)
                .centerCrop()
                .into(holder.ivPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }

    // The lambda captures this position's URL. The listener is read at click time, so setListener
    // may be called after binding.
    holder.itemView.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onSingleClick(View view) {
        if (listener != null) {
          listener.onCoverSelected(path);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return paths.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.ivPhoto)
    ImageView ivPhoto;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  public interface OnCoverSelectedListener {
    void onCoverSelected(String path);
  }
}
