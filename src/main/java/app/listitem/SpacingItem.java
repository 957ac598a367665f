/*
 * Spacer row sized in dp and converted to pixels per call, with start and end offsets defaulting
 * to -1.
 */
package app.listitem;

import android.content.Context;

import com.utility.UtilsLib;

public class SpacingItem extends ListItem {
    private int startOffset = -1;
    private int endOffset = -1;
    private final int dpSize;

    public SpacingItem(int dp) {
        this.dpSize = dp;
    }
    public static SpacingItem create() {
        return new SpacingItem(1);
    }

    public int toPixels(Context context) {
        // Zero or negative sizes give 0 px without calling the converter; create() uses 1 dp.
        if (dpSize <= 0) return 0;
        return UtilsLib.convertDPtoPixel(context, dpSize);
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getStartOffset() {
        return startOffset;
    }

    /**
     * True only when both offsets are exactly 0, so the -1 defaults count as having an offset.
     */
    public boolean hasNoOffset() {
        return startOffset == 0 && endOffset == 0;
    }

    public SpacingItem setEndOffset(int endOffset) {
        this.endOffset = endOffset;
        return this;
    }
}
