/*
 * Maps an integer repeat mode to its icon and label resources and steps to the next mode; all
 * three methods use the same numbering.
 */
package app.video2;

import com.obralix.music.mp3.mp3player.R;

public final class RepeatModeKt {
    // Modes: 1 repeats all, 2 repeats one, anything else is off
    public static final int getRepeatIcon(int mode) {
        switch (mode) {
            case 1:
                return R.drawable._ic_all_repeat;
            case 2:
                return R.drawable._ic_all_repeat_current;
            default:
                return R.drawable._ic_stop_w_current_end;
        }
    }

    public static final int getRepeatLabel(int mode) {
        switch (mode) {
            case 1:
                return R.string.status_repeat_all;
            case 2:
                return R.string.status_repeat_one;
            default:
                return R.string.status_repeat_off;
        }
    }

    /**
     * Cycles 0 → 1 → 2 → 0; any other value, such as 5 or -1, also returns 0.
     */
    public static final int getNextRepeatMode(int current) {
        if (current == 0) {
            return 1;
        } else if (current == 1) {
            return 2;
        } else {
            return 0;
        }
    }
}
