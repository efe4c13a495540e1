package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.Listing;

import java.util.List;

public interface PropertyTourListener {
    void cancelTour();
    void openGoogleMapForTour();
    /**
     * beginAtMap and mapAddress decide where the tour starts.
     */
    void startTour(boolean beginAtMap, String mapAddress);
    /**
     * Stops are addressed by int number.
     */
    void showStop(int stopNumber);
    void startDirections(int stopNumber);
    void updatePropertyList(List<Listing> listings);
    void stopNumberChanged(int newStopNumber);
    void configureTour();
    void startSearch(String area);
}
