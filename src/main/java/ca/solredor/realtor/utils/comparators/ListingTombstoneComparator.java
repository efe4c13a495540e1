/*
 * Puts listings with isDead set ahead of those without it; two listings with the same flag compare
 * as 0.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.Listing;

import java.util.Comparator;

public class ListingTombstoneComparator implements Comparator<Listing> {
    @Override
    public int compare(Listing obj1, Listing obj2) {
        if (obj1.isDead && !obj2.isDead) {
            return -1;
        } else if (!obj1.isDead && obj2.isDead) {
            return 1;
        } else {
            return 0;
        }
    }
}
