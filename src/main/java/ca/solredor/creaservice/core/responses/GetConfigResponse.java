package ca.solredor.creaservice.core.responses;

/**
 * Answer of the version check: Response is 1 when the app's version is current.
 */
public class GetConfigResponse {
    public int Response;
}
