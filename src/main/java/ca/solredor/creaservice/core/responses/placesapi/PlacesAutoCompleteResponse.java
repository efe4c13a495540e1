package ca.solredor.creaservice.core.responses.placesapi;

import ca.solredor.creaservice.core.model.placesapi.Prediction;

import java.util.ArrayList;

/**
 * Places predictions for the typed text.
 */
public class PlacesAutoCompleteResponse {
    public ArrayList<Prediction> predictions;
}
