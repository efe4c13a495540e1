package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.Demographic;

import java.util.List;

/**
 * Neighbourhood demographics: one entry a section.
 */
public class DemographicResponse {
    public List<Demographic> Data;
}
