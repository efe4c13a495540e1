/*
 * Orders listings by ascending price, using the sale price when present, else the lease rent, else
 * 0; each listing's Property must be non-null.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.Listing;

import java.util.Comparator;

public class ListingPriceComparator implements Comparator<Listing> {
    @Override
    public int compare(Listing obj1, Listing obj2) {
        if (getPrice(obj1) < getPrice(obj2))
            return -1;
        else if (getPrice(obj1) > getPrice(obj2))
            return 1;
        else
            return 0;
    }

    private double getPrice(Listing value) {
        if (value.Property.Price != null) {
            return parsePrice(value.Property.Price);
        } else if (value.Property.LeaseRent != null) {
            return parsePrice(value.Property.LeaseRent);
        } else {
            return 0;
        }
    }

    private double parsePrice(String text) {
        try {
            // Strips every character except digits and dots, so "$1,250.50" parses as 1250.5; text
            // that still fails to parse, such as one with two dots, counts as 0.
            return Double.valueOf(text.replaceAll("[^\\d.]+", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
