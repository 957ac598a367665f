/*
 * Concrete library presenter for MainListView; all its behaviour comes from BaseLibraryPresenter.
 */
package app.ui.home;

import android.content.Context;

import com.obralix.music.helper.SongScanner;

public class LibraryPresenter extends BaseLibraryPresenter<MainListView> implements SongScanner.ScanListener {
    public LibraryPresenter(Context context) {
        super(context);
    }
}
