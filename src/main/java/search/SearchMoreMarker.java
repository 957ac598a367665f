package search;

/**
 * The "show more" row that follows the first rows of a collapsed search category; it names the
 * category whose group it expands.
 */
public class SearchMoreMarker {
    private final SearchCategory category;

    public SearchMoreMarker(SearchCategory category) {
        this.category = category;
    }

    public SearchCategory getCategory() {
        return category;
    }
}
