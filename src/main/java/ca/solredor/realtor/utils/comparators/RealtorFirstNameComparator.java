/*
 * Orders individuals by first name, ignoring case, treating a null name as the empty string, so
 * individuals without a first name sort before all named ones.
 */
package ca.solredor.realtor.utils.comparators;

import ca.solredor.creaservice.core.model.database.Individual;

import java.util.Comparator;

public class RealtorFirstNameComparator implements Comparator<Individual> {

    @Override
    public int compare(Individual realtor1, Individual realtor2) {
        if (realtor1.FirstName == null) {
            return "".compareToIgnoreCase(realtor2.FirstName == null ? "" : realtor2.FirstName);
        } else {
            return realtor1.FirstName.compareToIgnoreCase(realtor2.FirstName == null ? "" : realtor2.FirstName);
        }
    }
}
