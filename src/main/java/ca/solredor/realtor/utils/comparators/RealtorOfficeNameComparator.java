/*
 * Orders individuals by their organization's Name, ignoring case; each Organization and its Name
 * must be non-null.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.database.Individual;

import java.util.Comparator;

public class RealtorOfficeNameComparator implements Comparator<Individual> {
    @Override
    public int compare(Individual realtor1, Individual realtor2) {
        return realtor1.Organization.Name.compareToIgnoreCase(realtor2.Organization.Name);
    }
}
