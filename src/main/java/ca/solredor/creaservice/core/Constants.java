/*
 * App-wide constants: request identity values, a culture id chosen from the device locale, two
 * date patterns, fixed residential and commercial type-id lists, and favourite and saved-search
 * limits that differ by login state.
 */
package ca.solredor.creaservice.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Constants {
    public static final String APPLICATION_ID = "YOUR_APP_ID";

    public static final String GOOGLE_MAPS_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    /**
     * Set once at class load: a default locale language of "fr" gives "2", any other gives "1", so
     * a locale change made later is not seen.
     */
    public static final String CULTURE_ID = Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "2" : "1";

    /**
     * A 12-hour pattern with an AM/PM marker, while the French pattern is 24-hour with the year
     * first.
     */
    public static final String DateformatEnglish = "dd/MM/yyyy hh:mm:ss a";
    public static final String DateformatFrench = "yyyy-MM-dd HH:mm:ss";

    /**
     * Both lists are read-only, and "308" appears in both.
     */
    public static final List<String> kResidentialTypeId = Collections.unmodifiableList(Arrays.asList("300", "301", "1033", "310", "302", "308", "303"));
    public static final List<String> kCommercialTypeId = Collections.unmodifiableList(Arrays.asList("304", "305", "306", "307", "308", "309", "311", "312"));

    public static final int favorateLimitNotLogin       = 50;
    public static final int favorateLimitLogin          = 150;
    public static final int savedSearchLimitNotLogin   = 5;
    public static final int savedSearchLimitLogin      = 50;
}
