package ca.solredor.creaservice.core.responses.placesapi;

import ca.solredor.creaservice.core.model.placesapi.Result;

/**
 * Details of one place; only its position is read.
 */
public class PlacesDetailsResponse {
    public Result result;
}
