/*
 * Sizes grid cells so that items the adapter marks as special fill a whole row of spanCount
 * columns. Every other item takes one column, and so does every item when the adapter is null.
 */
package ui.videolocal;

import androidx.recyclerview.widget.GridLayoutManager;

import app.video.VideoAdapter;

final class VideoSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final VideoAdapter adapter;
    final int spanCount;


    VideoSpanSizeLookup(VideoAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter != null && adapter.isSpecialItem(position)) {
            return spanCount;
        } else {
            return 1;
        }
    }
}
