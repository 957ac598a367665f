package com.obralix.music.shortcut;

import androidx.annotation.NonNull;

import com.obralix.music.data.models.Playlist;

import ranking.RankedItem;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

/**
 * Favorites sort before all other playlists. Two favorites, like two non-favorites, are ordered
 * by rank. Everything else sorts by rank, highest first.
 */
final class PlaylistComparator extends Lambda<Integer> implements Function2<RankedItem<Playlist>, RankedItem<Playlist>, Integer> {
	public static final PlaylistComparator instance = new PlaylistComparator();

	PlaylistComparator() {
		super(2);
	}

	@NonNull
	@Override
	public final Integer invoke(@NonNull RankedItem<Playlist> r1, @NonNull RankedItem<Playlist> r2) {

		if (((Playlist) r1.getItem()).getFavorite() && !((Playlist) r2.getItem()).getFavorite()) {
			return -1;
		}

		if (((Playlist) r2.getItem()).getFavorite() && !((Playlist) r1.getItem()).getFavorite()) {
			return 1;
		}

		// Arguments are swapped for descending rank.
		return Intrinsics.compare((r2.getRank()), r1.getRank());
	}
}
