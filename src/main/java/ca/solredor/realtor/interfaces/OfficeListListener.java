/*
 * Declares callbacks for an office chosen by index and for an Organization list with an int sort
 * code.
 */
package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.Organization;

import java.util.ArrayList;

public interface OfficeListListener {
    void OnOfficeClick(int whichOffice);
    void OnOfficesSort(ArrayList<Organization> organizations, int sort);
}
