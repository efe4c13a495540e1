package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.creaservice.core.model.Paging;

import java.util.List;

/**
 * Offices found by an office search.
 */
public class OfficesSearchResponse {
    public Paging Paging;
    public List<Organization> Results;
}
