/*
 * Declares one callback that receives a list of Listing objects.
 */
package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.Listing;

import java.util.List;

public interface LisingClickListener {
    void onListingClick(List<Listing> listings);
}
