/*
 * Orders organizations by province, ignoring case, parsing each AddressText into a new Address on
 * every comparison; both Address fields and both parsed provinces must be non-null.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.realtor.model.Address;

import java.util.Comparator;

public class OfficeProvinceComparator implements Comparator<Organization> {
    @Override
    public int compare(Organization obj1, Organization obj2) {
        Address a1 = new Address(obj1.Address.AddressText);
        Address a2 = new Address(obj2.Address.AddressText);
        return a1.province.compareToIgnoreCase(a2.province);
    }
}
