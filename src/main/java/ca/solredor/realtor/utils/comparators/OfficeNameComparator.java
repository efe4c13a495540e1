/*
 * Orders organizations by Name, ignoring case; both names must be non-null, because
 * compareToIgnoreCase throws on null.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.Organization;

import java.util.Comparator;

public class OfficeNameComparator implements Comparator<Organization> {
    @Override
    public int compare(Organization office1, Organization office2) {
        return office1.Name.compareToIgnoreCase(office2.Name);
    }
}
