/*
 * Declares one no-argument callback, onFilterChanged.
 */
package ca.solredor.realtor.interfaces;

public interface SearchFiltersListener {
    void onFilterChanged();
}
