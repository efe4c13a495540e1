/*
 * Orders individuals by the city parsed from their organization's AddressText, ignoring case; each
 * Organization, its Address and the parsed city must be non-null.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.realtor.model.Address;

import java.util.Comparator;

public class RealtorCityComparator implements Comparator<Individual> {
    @Override
    public int compare(Individual obj1, Individual obj2) {
        Address a1 = new Address(obj1.Organization.Address.AddressText);
        Address a2 = new Address(obj2.Organization.Address.AddressText);
        return a1.city.compareToIgnoreCase(a2.city);
    }
}
