/*
 * Builds a Google Maps directions URL from an optional start point, a list of listings and a
 * travel mode. The first listing becomes the destination and every other listing becomes a
 * waypoint, each written as the latitude and longitude of its address. build appends origin,
 * destination, waypoints and travel mode in that order. It returns null when there is no usable
 * destination or when any step throws.
 */
package ca.solredor.realtor.utils;

import android.net.Uri;

import ca.solredor.creaservice.core.model.Listing;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapRouteURIBuilder {

	private LatLng origin;
	private List<Listing> destinations;
	private String travelMode;

	public MapRouteURIBuilder(LatLng origin, List<Listing> destinations,
			String travelMode) {
		this.origin = origin;
		this.destinations = destinations;
		this.travelMode = travelMode;
	}

	private String getListingToParameter(Listing destination,
			String parameterTemplate) {
		// A listing without a property or address yields null, which makes build give up for the
		// destination and makes getStopsParameter skip that stop.
		if (destination != null && destination.Property != null
				&& destination.Property.Address != null)
			return String.format(parameterTemplate,
					destination.Property.Address.Latitude,
					destination.Property.Address.Longitude);
		return null;
	}

	private Listing getDestination() {
		if (destinations.size() > 0)
			return destinations.get(0);
		return null;
	}

	private List<Listing> getStops(Listing destination) {
		// Works on a copy so the caller's list is untouched; remove drops only the first element
		// equal to the destination.
		List<Listing> stops = new ArrayList<Listing>(destinations);
		stops.remove(destination);
		return stops;
	}

	private String getDestinationParameter(Listing destination) {

		if (destination == null)
			return null;
		return getListingToParameter(destination, "destination=%s,%s");
	}

	public String getTravelModeParameter() {
		return String.format("travelmode=%s", this.travelMode);
	}

	public String getOriginParameter() {
		if (this.origin == null)
			return null;
		return String.format("origin=%s,%s", this.origin.latitude,
				this.origin.longitude);

	}

	private String getStopsParameter(List<Listing> stops) {

		if (stops.size() <= 0)
			return "";

		String stopsString = "";

		for (Listing stop : stops) {
			String stopParameter = getListingToParameter(stop,
					stopsString.isEmpty() ? "waypoints=%s,%s" : "|%s,%s");
			if (stopParameter != null)
				stopsString += stopParameter;
		}
		return stopsString;
	}

	public Uri build() {
		try {
			String queryString = "https://www.google.com/maps/dir/?api=1";

			String originParameter = getOriginParameter();
			if (originParameter != null) {
				queryString += "&" + originParameter;
			}

			Listing destination = getDestination();
			String destinationParameter = getDestinationParameter(destination);
			// With no destination there is no route, so no URI is produced even when an origin
			// exists.
			if (destinationParameter == null)
				return null;

			queryString += "&" + destinationParameter;

			List<Listing> stops = getStops(destination);
			String stopsString = getStopsParameter(stops);
			queryString += "&" + stopsString;

			String travelModeParameter = getTravelModeParameter();
			queryString += "&" + travelModeParameter;

			return Uri.parse(queryString);

		} catch (Exception ex) {
			// A null destinations list, for example, fails inside getDestination and ends here as
			// null.
			return null;
		}
	}

}
