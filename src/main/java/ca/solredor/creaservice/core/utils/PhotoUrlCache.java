package ca.solredor.creaservice.core.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory photo URLs kept under a key, e.g. the photos of the user's realtors for the My Stuff
 * card.
 */
public class PhotoUrlCache {

    private static final Map<String, List<String>> sPhotos = new HashMap<>();

    public static synchronized void setPhotos(String key, List<String> photos) {
        sPhotos.put(key, photos);
    }

    public static synchronized List<String> getPhotos(String key) {
        return sPhotos.get(key);
    }

    public static synchronized void clearAll() {
        sPhotos.clear();
    }
}
