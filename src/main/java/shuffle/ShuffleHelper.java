package shuffle;

import java.util.Collections;
import java.util.List;

/**
 * Shuffles a play queue in place.
 */
public final class ShuffleHelper {

    private ShuffleHelper() {
    }

    /**
     * The song at current moves to the front and the others are shuffled behind it; an index
     * outside the list shuffles the whole list.
     */
    public static <T> void shuffle(List<T> list, int current) {
        if (current >= 0 && current < list.size()) {
            T song = list.remove(current);
            Collections.shuffle(list);
            list.add(0, song);
        } else {
            Collections.shuffle(list);
        }
    }
}
