/*
 * Orders organizations by city, ignoring case, parsing each AddressText into a new Address on
 * every comparison; both Address fields and both parsed cities must be non-null.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.realtor.model.Address;

import java.util.Comparator;

public class OfficeCityComparator implements Comparator<Organization> {
    @Override
    public int compare(Organization obj1, Organization obj2) {
        Address a1 = new Address(obj1.Address.AddressText);
        Address a2 = new Address(obj2.Address.AddressText);
        return a1.city.compareToIgnoreCase(a2.city);
    }
}
