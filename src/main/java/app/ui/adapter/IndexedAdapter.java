/*
 * Builds fast-scroll sections from item titles. getSections takes each title's first character,
 * normalizes accents according to the app language, maps anything that is neither a
 * supported-language entry nor a Latin letter to "#", and records the item index where each new
 * key first appears. getSectionsFor stores the context used for localization. The position lookups
 * read only the list given to setSectionPositions, which getSections never fills.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseViewHolder;

import app.locale.AppContextProvider;

import com.obralix.music.BaseApplication;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Adapter with section indexer
 * Example: for android will provide the indexes such as {A,D,G,R}
 */
public abstract class IndexedAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SectionIndexer {

    /**
     * Start position of each section, indexed by section number. It stays empty until
     * setSectionPositions is called.
     */
    private ArrayList<Integer> sectionPositions = new ArrayList<>();
    private Context context;
    private String languageCode;

    /**
     * Override to provide the list of all strings
     * from your items
     */
    public abstract List<String> getItemTitles();

    public Object[] getSectionsFor(Context context) {
        this.context = context;
        return getSections();
    }

    public void setSectionPositions(List<Integer> sectionPositions) {
        // Copies the list, so later edits to the caller's list have no effect here.
        this.sectionPositions = new ArrayList<>(sectionPositions);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A section index past the end maps to position 0.
        return sectionIndex < sectionPositions.size() ? sectionPositions.get(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionPositions != null) {
            for (int i = 0; i < sectionPositions.size(); i++) {
                try {
                    int startPosition = sectionPositions.get(i);
                    // A section ends where the next one begins, and the last one ends at
                    // getItemCount(). For example, positions [0,3,7] with 10 items give section 1
                    // for positions 3 to 6 and section 2 for positions 7 to 9. A null next entry
                    // makes the end 0, so that section matches nothing.
                    int endPosition = i < sectionPositions.size() - 1 ? sectionPositions.get(i + 1) != null ? sectionPositions.get(i + 1) : 0 : getItemCount();
                    if (position >= startPosition && position < endPosition) {
                        return i;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Positions outside every range fall back to section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        try {
            if (context == null) {
                // Falls back to the application instance when getSectionsFor was never called.
                context = BaseApplication.getInstance();
            }
            Context localizedContext = AppContextProvider.getLocalizedContext(context);
            // languageCode must be set here, before the loop, because normalizeSectionKey reads it
            // for every title.
            languageCode = AppContextProvider.getLocale(localizedContext.getResources()).getLanguage();
            AppContextProvider.applyLocale(localizedContext);
            String[] supportedLanguages = AppContextProvider.supportedLanguages;
            List<String> items = Arrays.asList(supportedLanguages != null ? supportedLanguages : new String[]{});
            List<String> itemTitles = new ArrayList<>(getItemTitles());
            if (!itemTitles.isEmpty()) {
                for (int i = 0; i < itemTitles.size(); i++) {
                    if (!TextUtils.isEmpty(itemTitles.get(i))) {
                        String title = normalizeSectionKey(String.valueOf(itemTitles.get(i).charAt(0)).toUpperCase());
                        // items holds the supportedLanguages entries. For example, the title
                        // "2Pac" gives "2", which is in neither set and so becomes "#".
                        if (!items.contains(title) && !title.matches("[a-zA-Z]")) {
                            title = "#";
                        }

                        // Only the first index per key is kept, and keys appear in order of first
                        // appearance, not sorted. For example, titles Bob, Ann, Bea give sections
                        // [B, A] with indexes [0, 1].
                        if (!sections.contains(title)) {
                            sections.add(title);
                            indexes.add(i);
                        }
                    }
                }
                // A list whose titles all share one key gets no index at all.
                if (sections.size() == 1) {
                    sections.clear();
                    indexes.clear();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The result holds two elements: the key array and the index list. After an exception,
        // whatever was collected so far is returned.
        return new Object[]{sections.toArray(new String[]{}), indexes};
    }

    private String normalizeSectionKey(String key) {
        // Languages other than Vietnamese use UtilsLib.removeAccents.
        if (!TextUtils.equals(languageCode, "vi")) {
            return UtilsLib.removeAccents(key);
        }
        try {
            // VN special handling
            Locale locale = Locale.ROOT;
            String vnAccents = "àáãảạăằắẳẵặâầấẩẫậèéẻẽẹêềếểễệđùúủũụưừứửữựòóỏõọôồốổỗộơờớởỡợìíỉĩịäëïîöüûñçýỳỹỵỷ";
            String vnNoAccents = "aaaaaăăăăăăââââââeeeeeêêêêêêđuuuuuưưưưưưooooo"
                + "ôôôôôôơơơơơơiiiiiaeiiouuncyyyyy";
            // Lowercases the key, finds it in the accent table, and takes the character at the
            // same index in the plain table. For example, "Á" becomes "á" at index 1, maps to 'a',
            // and returns "A"; "Đ" maps to itself.
            if (vnAccents.contains(key.toLowerCase(locale))) {
                int index = vnAccents.indexOf(key.toLowerCase(locale));
                String c = String.valueOf(vnNoAccents.toCharArray()[index]);
                return c.toUpperCase(locale); // convert the normalized char to uppercase
            } else {
                // Characters outside the table, including plain letters, pass through unchanged.
                return key; // return the key as is if it's not a Vietnamese accent character
            }
        } catch (Exception e) {
            return key;
        }
    }
}
