/*
 * Declares two realtor-search overloads, a field-by-field one and a single criteria string, plus
 * clearing of the fields.
 */
package ca.solredor.realtor.interfaces;

public interface RealtorsSearchInterface {
    void performRealtorsSearch(String firstName, String lastName, String location, int provinceId, String companyName, boolean cccMember);
    void performRealtorsSearch(String criteria);
    void clearRealtorSearchFields();
}
