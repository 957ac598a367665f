package sf;

import java.util.ArrayList;
import java.util.List;

/** The image URLs an image search found for a query, best match first. */
public class CoverSearchResult {

    private List<String> imageUrls = new ArrayList<>();

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
