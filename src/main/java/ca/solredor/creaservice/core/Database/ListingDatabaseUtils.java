/*
 * Static helpers that save, delete and read Listing objects through DatabaseUtils and the current
 * Consumer. Batch methods walk the whole list even after a failure and report true only if every
 * item succeeded. excuteListings sets isDead on each listing before saving it, and
 * deleteDeadListings later deletes only listings carrying that flag. The favourite, tour and
 * recently viewed readers all start from Consumer.getCurrent.
 */
package ca.solredor.creaservice.core.Database;

import android.content.Context;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;

import java.util.ArrayList;
import java.util.List;

public class ListingDatabaseUtils {
    private static String TAG = "ListingDatabaseUtils";


    /**
     * @param listings
     * @return true if all the listings are deleted
     */
    public static boolean deleteListings(Context context, List<Listing> listings) {
        // An empty list counts as failure here, unlike excuteListings and deleteDeadListings,
        // which return true for it.
        if (context == null || listings == null || listings.size() == 0) {
            return false;
        } else {
            boolean result = true;
            // No early exit: one failed delete sets result to false but the remaining listings are
            // still deleted, so two failures out of five still leave three deleted.
            for (Listing listing : listings) {
                if (!DatabaseUtils.deleteListing(context, listing))
                    result = false;
            }
            return result;
        }
    }

    /**
     *
     * @param list the list to save
     */
    public static boolean excuteListings(Context context, List<Listing> list){
        if (context == null || list == null) {
            return false;
        }else if(list.isEmpty()){
            return true;
        } else {
            boolean result = true;
            for(Listing item : list){
                // The flag is set on the caller's object before saving, so it stays set even if
                // the save fails.
                item.isDead = true;
                if(!DatabaseUtils.saveListing(context,item)){
                    result = false;
                }
            }
            return result;
        }
    }



    /**
     *
     * @param listing the listing to save
     */
    public static boolean updateListing(Context context, Listing listing){
        if(context == null || listing == null){
            return false;
        }else{
            return DatabaseUtils.saveListing(context,listing);
        }
    }

    public static boolean deleteDeadListings(Context context, List<Listing> listings){
        if(context == null || listings == null){
            return false;
        }else if(listings.isEmpty()){
            return true;
        }else{
            boolean result = true;
            for(Listing listing: listings){
                // Listings without the isDead flag are skipped and do not affect the result.
                if(listing.isDead)
                    if(!DatabaseUtils.deleteListing(context,listing))
                        result = false;
            }
            return result;
        }
    }


    /**
     * The current consumer's favourites as listings: the stored listing where there is one,
     * otherwise a placeholder known only by its Id.
     */
    public static List<Listing> getFavoriteListings(Context context) {
        List<Listing> listings = new ArrayList<>();
        for (Favourite favourite : Consumer.getCurrent(context).user.Favourites) {
            Listing listing = DatabaseUtils.getListingWithId(context, favourite.id);
            // The placeholder keeps the output the same length and order as the favourites: three
            // favourites with one not stored give three listings, one built only from its id.
            listings.add(listing != null ? listing : new Listing(favourite.id));
        }
        return listings;
    }

    public static List<Listing> getPropertyTourListings(Context context) {
        return Consumer.getCurrent(context).getPropertyTourListings();
    }

    public static List<Listing> getRecentlyViewedListings(Context context) {
        return Consumer.getCurrent(context).getRecentlyViewedListings();
    }
}
