/*
 * Holds the realtors an Individual search returned, alongside the search's Paging data.
 */
package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.Paging;
import ca.solredor.creaservice.core.model.database.Individual;

import java.util.List;

/**
 * Realtors found by a realtor search.
 */
public class RealtorsSearchResponse {
    public Paging Paging;
    public List<Individual> Results;
}
