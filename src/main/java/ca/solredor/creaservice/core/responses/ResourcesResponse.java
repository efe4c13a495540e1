package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.ErrorCode;
import ca.solredor.creaservice.core.model.database.Resource;

import java.util.List;

/**
 * All UI strings of one culture, with the hash code that tells whether they changed.
 */
public class ResourcesResponse {
    public ErrorCode ErrorCode;
    public String HashCode;
    public List<Resource> Resources;
}
