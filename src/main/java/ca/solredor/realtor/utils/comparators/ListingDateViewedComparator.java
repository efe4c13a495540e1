/*
 * Orders listings most recent first, by the favourited date or by the viewed date, depending on
 * the flag fixed at construction. When both dates are equal, or both are null, the result is 0.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.Listing;

import java.util.Comparator;

public class ListingDateViewedComparator
        implements Comparator<Listing> {
    private boolean useFavorite = false;

    /**
     * Private so that callers must pick a mode; otherwise the field default of false would select
     * viewed-date ordering.
     */
    private ListingDateViewedComparator() {
    }

    public ListingDateViewedComparator(boolean useFavorite) {
        this.useFavorite = useFavorite;
    }

    @Override
    public int compare(Listing obj1, Listing obj2) {
        int compare = 0;

        if (useFavorite) {
            // A listing without a favourite date sorts after one with a date.
            if (obj1.DateFavorited != null && obj2.DateFavorited != null) {
                // A later date gives -1, so the most recently favourited listing comes first.
                if (obj1.DateFavorited.after(obj2.DateFavorited)) {
                    compare = -1;
                } else if (obj1.DateFavorited.before(obj2.DateFavorited)) {
                    compare = 1;
                } else
                    compare = 0;
            } else if (obj1.DateFavorited != null) {
                compare = -1;
            } else if (obj2.DateFavorited != null) {
                compare = 1;
            } else
                compare = 0;
        } else {
            // Unlike the favourite branch, a listing with no viewed date sorts ahead of dated
            // ones: obj1 dated and obj2 null gives 1.
            if (obj1.DateViewed != null && obj2.DateViewed != null) {
                if (obj1.DateViewed.after(obj2.DateViewed)) {
                    compare = -1;
                } else {
                    if (obj1.DateViewed.before(obj2.DateViewed))
                        compare = 1;
                    else
                        compare = 0;
                }
            } else if (obj1.DateViewed != null && obj2.DateViewed == null) {
                compare = 1;
            } else if (obj1.DateViewed == null && obj2.DateViewed != null) {
                compare = -1;
            } else {
                compare = 0;
            }
        }


        return compare;
    }
}
