package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.Listing;

import java.util.List;

public interface PropertyTourListener {
    void cancelTour();
    void openGoogleMapForTour();
    /**
     * useMyLocation decides whether the tour starts at the user's last known location; mode is the
     * travel mode as text, e.g. "driving" or "walking".
     */
    void startTour(boolean useMyLocation, String mode);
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
