/*
 * Supplies the rows of a queue widget's list: each refresh copies the current queue into a local
 * list, and the host then asks for the count and one view per position. Rows show a 1-based
 * number, title and artist, highlight the current song and carry its id for taps.
 */
package com.obralix.music.app_widgets.widget_queue;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import app.playbackstate.PlaybackStateHelper;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;

import java.util.ArrayList;
import java.util.List;

class WidgetQueueViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private final Context context;
	private int appWidgetId;
	private final List<Song> songs = new ArrayList<>();

	public WidgetQueueViewsFactory(Context context, Intent intent) {
		this.context = context;
		// Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@SuppressLint("CheckResult")
	@Override
	public void onCreate() {

	}

	@Override
	public void onDataSetChanged() {
		songs.clear();
		// With the player service running the live queue is copied; otherwise the saved original
		// queue is read, if a context exists.
		if (MusicPlayer.service != null) {
			songs.addAll(MusicPlayer.getPlayingQueue());
		} else {
			if (context != null) {
				ArrayList<Song> orgList = PlaybackStateHelper.getInstance(context).getOriginalPlayingQueue();
				songs.addAll(orgList);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (songs != null)
			songs.clear();
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_song_widget);
		// An out-of-range position, e.g. 5 after the queue shrank to 3 songs, yields a row with
		// its content hidden.
		if (songs == null || songs.size() == 0 || position < 0 || position >= songs.size()) {
			rv.setViewVisibility(com.utility.R.id.content, View.GONE);
		} else {
			rv.setViewVisibility(com.utility.R.id.content, View.VISIBLE);
			Song aSong = songs.get(position);
			rv.setTextViewText(R.id.tv_position, "" + (position + 1));
			rv.setTextViewText(R.id.tv_item_song_title, aSong.title);
			rv.setTextViewText(R.id.tv_item_song_artist, aSong.artistName);

			// The current song comes from the player or, without its service, from preferences;
			// rows match it by getData.
			Song song = MusicPlayer.service != null ? MusicPlayer.getCurrentSong() : PreferenceHelper.getCurrentSong(context);
			if (song.getData().equals(aSong.getData())){
				rv.setTextColor(R.id.tv_item_song_title, ContextCompat.getColor(context, R.color.color_text_primary));
			}else {
				rv.setTextColor(R.id.tv_item_song_title, ContextCompat.getColor(context, R.color.colorTitle));
			}

			Bundle extras = new Bundle();
			extras.putLong("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", aSong.getId());
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			// The fill-in intent adds only the song id; the host merges it into the list's
			// pending-intent template on tap.
			rv.setOnClickFillInIntent(com.utility.R.id.content, fillInIntent);
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an id follows a row's place in the queue rather than its song.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
}
