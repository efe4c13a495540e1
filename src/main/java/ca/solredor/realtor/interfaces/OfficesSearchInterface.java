/*
 * Declares an office search by name, address, province id and postal code, plus clearing of the
 * fields.
 */
package ca.solredor.realtor.interfaces;

public interface OfficesSearchInterface {
    void performOfficesSearch(String companyName, String address, int provinceToQuery, String postalcode);
    void clearOfficeSearchFields();
}
