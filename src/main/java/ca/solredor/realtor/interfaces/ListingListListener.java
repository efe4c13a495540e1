/*
 * Declares two callbacks that pass back a Listing list, one with an int sort code.
 */
package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.Listing;

import java.util.ArrayList;

public interface ListingListListener {
    void OnListingsSort(ArrayList<Listing> listings, int sort);
    void OnListingRemoved(ArrayList<Listing> listings);
}
