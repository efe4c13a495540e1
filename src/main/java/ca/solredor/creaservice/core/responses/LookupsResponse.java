package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.ErrorCode;
import ca.solredor.creaservice.core.model.database.Lookup;

import java.util.List;

/**
 * All lookup lists of one culture, with the hash code that tells whether they changed.
 */
public class LookupsResponse {
    public ErrorCode ErrorCode;
    public String HashCode;
    public List<Lookup> Lookups;
}
