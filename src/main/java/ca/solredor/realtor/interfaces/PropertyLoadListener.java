/*
 * Declares one callback that receives the Listing once its load completes.
 */
package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.Listing;

public interface PropertyLoadListener {
    void onPropertyLoadComplete(Listing listing);
}
