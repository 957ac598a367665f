/*
 * DiffUtil calls areItemsTheSame to pair old and new rows, and calls areContentsTheSame only for
 * pairs it accepted. A changed header count or song title therefore rebinds the row in place
 * instead of removing and inserting it. Items of any other type fall back to equals in both
 * checks.
 */
package diff;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Header;
import com.obralix.music.data.models.Song;

import java.util.Objects;

/**
 * Diffs the blacklist's mixed list: headers by name and size, songs by id, folders by path.
 */
public class ItemDiffCallback extends DiffUtil.ItemCallback<Object> {

    @Override
    public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        // Different classes are never the same item, which also lets areContentsTheSame cast
        // newItem to oldItem's type without checking.
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        if (oldItem instanceof Header) {
            return Objects.equals(((Header<?>) oldItem).name, ((Header<?>) newItem).name);
        }
        if (oldItem instanceof Song) {
            return Objects.equals(((Song) oldItem).getId(), ((Song) newItem).getId());
        }
        if (oldItem instanceof Folder) {
            return Objects.equals(((Folder) oldItem).getPath(), ((Folder) newItem).getPath());
        }
        return oldItem.equals(newItem);
    }

    @SuppressLint("DiffUtilEquals")
    @Override
    public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        if (oldItem instanceof Header) {
            Header<?> oldHeader = (Header<?>) oldItem;
            Header<?> newHeader = (Header<?>) newItem;
            // Example: a header that keeps its name but goes from 3 to 4 items is the same row
            // with new contents.
            return sizeOf(oldHeader) == sizeOf(newHeader)
                    && oldHeader.isHideAddButton() == newHeader.isHideAddButton();
        }
        if (oldItem instanceof Song) {
            return Objects.equals(((Song) oldItem).getTitle(), ((Song) newItem).getTitle())
                    && Objects.equals(((Song) oldItem).getData(), ((Song) newItem).getData());
        }
        if (oldItem instanceof Folder) {
            return Objects.equals(((Folder) oldItem).getName(), ((Folder) newItem).getName());
        }
        return oldItem.equals(newItem);
    }

    /**
     * A null item list counts as empty, so a null list and an empty list compare equal.
     */
    private static int sizeOf(Header<?> header) {
        return header.items == null ? 0 : header.items.size();
    }
}
