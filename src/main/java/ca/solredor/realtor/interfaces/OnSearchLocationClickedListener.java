/*
 * Declares two callbacks, each receiving a Search, for a location pick and a saved-search pick.
 */
package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.database.Search;

public interface OnSearchLocationClickedListener {
    void onSearchLocationClicked(Search searchLocation);
    void onSavedSearchClicked(Search searchLocation);
}
