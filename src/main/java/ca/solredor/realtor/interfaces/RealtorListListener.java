/*
 * Declares callbacks for a realtor chosen by index, an Individual list with a sort code, and a
 * removal.
 */
package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.database.Individual;

import java.util.ArrayList;

public interface RealtorListListener {
    void OnRealtorClick(int whichRealtor);
    void OnRealtorsSort(ArrayList<Individual> agents, int sort);
    void OnRealtorRemoved();
}
