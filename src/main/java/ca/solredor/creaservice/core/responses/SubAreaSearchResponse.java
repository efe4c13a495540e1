package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.SubArea;

import java.util.List;

/**
 * Places (cities, neighbourhoods) whose name matches the typed text.
 */
public class SubAreaSearchResponse {
    public List<SubArea> SubArea;
}
