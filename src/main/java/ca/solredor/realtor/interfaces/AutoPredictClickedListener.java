/*
 * Declares one callback that hands an implementer a chosen Search object.
 */
package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.database.Search;

public interface AutoPredictClickedListener {
    void onAutoPredictClicked(Search predictedPlace);
}
