/*
 * Declares a next-page request and a boolean first-page request that takes a sort key and a
 * direction.
 */
package ca.solredor.realtor.interfaces;

public interface ListingNewPageRequest {
    void RequestNextPage();
    boolean RequestFirstPage(String sortKey, String sortDirection);
}
