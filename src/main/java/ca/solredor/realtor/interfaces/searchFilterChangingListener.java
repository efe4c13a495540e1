/*
 * Declares a SearchFilter change callback plus a getter and setter for the current filter.
 */
package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.database.SearchFilter;

public interface searchFilterChangingListener {
    void onSearchFilterChanged(SearchFilter filter);
    SearchFilter getCurrentSearchFilter();
    void setCurrentSearchFilter(SearchFilter filter);
}
