package ca.solredor.realtor.utils;

import ca.solredor.creaservice.core.model.Listing;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds listings handed from one screen to the next, which may be too many to parcel into an
 * Intent. The sender stores them here just before starting the next screen, which reads them in
 * its onCreate. Nothing survives the process, so a screen rebuilt after a restart can find null.
 */
public class BigDataHelper {

    private static BigDataHelper mInstance;

    private List<Listing> mCurrentListings;
    private Listing mCurrentListing;

    private BigDataHelper() {
    }

    public static synchronized BigDataHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BigDataHelper();
        }
        return mInstance;
    }

    /**
     * The list itself is kept, not a copy, so later changes by the sender show here too.
     */
    public void setCurrentListings(List<Listing> listings) {
        mCurrentListings = listings;
    }

    public List<Listing> getCurrentListings() {
        return mCurrentListings;
    }

    /**
     * Another name for setCurrentListings, used for a favourites list too big for an Intent.
     */
    public void setPropertyListing(ArrayList<Listing> listings) {
        setCurrentListings(listings);
    }

    /**
     * The single listing whose photos or details the next screen shows.
     */
    public void setCurrentListing(Listing listing) {
        mCurrentListing = listing;
    }

    public Listing getCurrentListing() {
        return mCurrentListing;
    }
}
