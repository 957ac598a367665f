/*
 * Immutable value pairing a playlist id with a song path. Equality and hashing use both fields, so
 * instances work as set or map keys.
 */
package app.playlist.member;

import kotlin.jvm.internal.Intrinsics;

public final class PlaylistMember {
    private final long originalPlaylistId;

    private final String songPath;

    public PlaylistMember(long originalPlaylistId, String songPath) {
        this.originalPlaylistId = originalPlaylistId;
        this.songPath = songPath;
    }

    public final long getOriginalPlaylistId() {
        return this.originalPlaylistId;
    }

    public final String getSongPath() {
        return this.songPath;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlaylistMember)) {
            return false;
        }
        PlaylistMember otherMember = (PlaylistMember)other;
        if (this.originalPlaylistId != otherMember.originalPlaylistId) {
            return false;
        } else {
            // areEqual also returns true when both paths are null, so two members with the same id
            // and no path are equal.
            return Intrinsics.areEqual(this.songPath, otherMember.songPath);
        }
    }

    public int hashCode() {
        // The hash is 31 times the id's Long hash plus the path hash, with 0 for a null path. For
        // example, id 5 with a null path gives 5 * 31 = 155.
        return java.lang.Long.hashCode(this.originalPlaylistId) * 31 + (this.songPath == null ? 0 : this.songPath.hashCode());
    }

    public String toString() {
        return "PlaylistMember(originalPlaylistId=" + this.originalPlaylistId + ", songPath=" + this.songPath + ')';
    }
}
