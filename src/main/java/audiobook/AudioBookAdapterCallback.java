/*
 * Lets an adapter create view holders, bind them and look up books by position.
 */
package audiobook;

import com.obralix.music.data.models.AudioBook;
import com.obralix.music.ui.audiobook.adapter.BookVH;

public interface AudioBookAdapterCallback {

    BookVH getViewHolder();

    void bind(BookVH holder);

    AudioBook getBook(int position);

}
