package ca.solredor.realtor.interfaces;

public interface RealtorsSearchInterface {
    void performRealtorsSearch(String firstName, String lastName, String company, int provinceToQuery, String postalcode, boolean isSearchWithCriterias);
    /**
     * Overload that takes one free-text criteria string instead of separate fields.
     */
    void performRealtorsSearch(String criteria);
    void clearRealtorSearchFields();
}
