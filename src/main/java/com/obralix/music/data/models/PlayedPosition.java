/*
 * Holds a song id and a finish time as a small value object that can pass between Android
 * components as a Parcel. It is also the row type that PlayedPositionDao reads and writes. The
 * parcel constructor and writeToParcel must handle the two longs in the same order.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayedPosition implements Parcelable {
    private long songId;
    private long timeFinished;

    public PlayedPosition() {
    }

    public PlayedPosition(long songId, long timeFinished) {
        this.songId = songId;
        this.timeFinished = timeFinished;
    }

    /**
     * Reads songId and then timeFinished, the same order writeToParcel writes them. If the order
     * changes on one side only, the two values come back swapped and nothing reports an error.
     */
    protected PlayedPosition(Parcel in) {
        songId = in.readLong();
        timeFinished = in.readLong();
    }

    public static final Creator<PlayedPosition> CREATOR = new Creator<PlayedPosition>() {
        @Override
        public PlayedPosition createFromParcel(Parcel in) {
            return new PlayedPosition(in);
        }

        @Override
        public PlayedPosition[] newArray(int size) {
            return new PlayedPosition[size];
        }
    };

    public long getSongId() {
        return songId;
    }

    public long getTimeFinished() {
        return timeFinished;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public void setTimeFinished(long timeFinished) {
        this.timeFinished = timeFinished;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(songId);
        dest.writeLong(timeFinished);
    }
}
