package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.database.Individual;

import java.util.Comparator;

public class RealtorOfficeNameComparator implements Comparator<Individual> {
    @Override
    public int compare(Individual realtor1, Individual realtor2) {
        // The comparison ignores case, and Name must be non-null.
        return ca.solredor.creaservice.core.model.Organization.Name.compareToIgnoreCase(ca.solredor.creaservice.core.model.Organization.Name);
    }
}
