package com.obralix.music.ui.editor;

/**
 * The editor's preview of a cut with two parts (without the middle, or with a repeat): the
 * preview time where the second part starts (offset), which part plays now, and whether the
 * preview is running.
 */
class PlaybackState {
    private int offset;
    private boolean secondPart;
    private boolean restart;
    private boolean previewing;

    int getOffset() {
        return offset;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    void setSecondPart(boolean secondPart) {
        this.secondPart = secondPart;
    }

    boolean isRestart() {
        return restart;
    }

    void setRestart(boolean restart) {
        this.restart = restart;
    }

    boolean isPreviewing() {
        return previewing;
    }

    void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /** Player positions of the second part are preview positions less the offset. */
    boolean isOffsetApplied() {
        return secondPart;
    }

    /**
     * Where a preview position falls: 0 the first part while the second plays, 2 the second part
     * while the first plays (both need a restart), 1 the part that plays now (a seek is enough).
     */
    int getSegment(int position) {
        if (position < offset) {
            return secondPart ? 0 : 1;
        }
        return secondPart ? 1 : 2;
    }
}
