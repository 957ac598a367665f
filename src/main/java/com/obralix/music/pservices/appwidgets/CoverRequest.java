/*
 * Starts the cover load for the large 4x5 widget on each UpdateTask tick. It clears the previous
 * load first and sends the square result to a CoverTarget.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;

import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.glide.SongGlideRequest;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;

class CoverRequest implements Runnable {
    final UpdateTask updateTask;
    final Context context;
    final Song song;
    /**
     * Edge of the square target; UpdateTask passes the smaller screen dimension.
     */
    final int size;

    CoverRequest(UpdateTask updateTask, Context context, Song song, int size) {
        this.updateTask = updateTask;
        this.context = context;
        this.song = song;
        this.size = size;
    }

    @Override
    public void run() {
        // Clearing first keeps an older, slower load from pushing its cover after a newer request
        // has started.
        if (updateTask.widget.artworkTarget != null) {
            Glide.clear(updateTask.widget.artworkTarget);
        }
        SongGlideRequest.Builder requestBuilder = SongGlideRequest.Builder.from(Glide.with(context), song);
        requestBuilder.checkIgnoreMediaStore(true);
        GenericRequestBuilder request = requestBuilder.asBitmap().build();

        CoverTarget target = new CoverTarget(CoverRequest.this, size, size);
        request.into(target);
        // Stored so that the next request passes it to Glide.clear before loading again.
        updateTask.widget.artworkTarget = target;
    }
}
