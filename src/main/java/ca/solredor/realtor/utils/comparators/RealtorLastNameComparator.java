/*
 * Orders individuals by last name, ignoring case, treating a null name as the empty string, so
 * individuals without a last name sort before all named ones.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.database.Individual;

import java.util.Comparator;

public class RealtorLastNameComparator implements Comparator<Individual> {

    @Override
    public int compare(Individual realtor1, Individual realtor2) {
        if (realtor1.LastName == null) {
            return "".compareToIgnoreCase(realtor2.LastName == null ? "" : realtor2.LastName);
        } else {
            return realtor1.LastName.compareToIgnoreCase(realtor2.LastName == null ? "" : realtor2.LastName);
        }
    }
}
