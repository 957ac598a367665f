/*
 * Holds an immutable start and end pair, with equality and hashing over both fields. Construction
 * throws a RuntimeException when start exceeds end; equal values are allowed, which gives a
 * single-instant range.
 */
package com.obralix.music.ui.video.player;

final class TimeRange {
    private final long end;
    private final long start;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
        if (start > end) {
            throw new RuntimeException("Sai gia\u0301 tri\u0323 " + start + " > " + end);
        }
    }

    public final long getEnd() {
        return this.end;
    }

    public final long getStart() {
        return this.start;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimeRange)) {
            return false;
        }
        TimeRange timeRange = (TimeRange) other;
        return this.start == timeRange.start && this.end == timeRange.end;
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes as 31 times hash(start) plus hash(end), matching equals.
        return (Long.hashCode(this.start) * 31) + Long.hashCode(this.end);
    }

    @Override
    public String toString() {
        return "Timed(start=" + this.start + ", end=" + this.end + ")";
    }
}
