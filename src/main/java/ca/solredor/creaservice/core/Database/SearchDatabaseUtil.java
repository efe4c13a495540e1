/*
 * Stores, lists and deletes search history through DatabaseUtils, and builds the current
 * consumer's saved searches from its social Search entries. A history entry is the same Search
 * type marked isHistory and not isSaved. Saved searches are converted from consumer.user.Searches
 * on each call. deleteAllSearchHistory deletes every history entry inside one ORMLite batch.
 */
package ca.solredor.creaservice.core.Database;

import android.content.Context;
import android.text.TextUtils;

import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.social.Consumer;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchDatabaseUtil {

    /**
     * @param search the search to save into the history
     * @return true if successfully saved
     */
    public static boolean saveSearchHistory(Context context, Search search) {
        if (search == null || TextUtils.isEmpty(search.searchName)) {
            return false;
        }
        // The flags and the cleared filter are written onto the caller's object, so it is changed
        // even if the store fails.
        search.isHistory = true;
        search.isSaved = false;
        //history entries are stored without the search filter
        search.searchFilter = null;
        return DatabaseUtils.StoreSearch(context, search);
    }

    /**
     *
     * @param Search the search to delete
     * @return true if successfully deleted
     */
    public static boolean deleteSearchHistory(Context context, Search Search) {
        if (Search == null) return false;
        return DatabaseUtils.deleteSearch(context, Search);
    }

    /**
     *
     * @return the list of search in the history
     */
    public static List<Search> getAllSearchHistory(Context context) {
        return DatabaseUtils.getAllSearchhistory(context);
    }


    /**
     * The current consumer's saved searches.
     */
    public static List<Search> getAllSavedSearches(Context context) {
        Consumer consumer = Consumer.getCurrent(context);
        List<Search> list = new ArrayList<>();
        for (ca.solredor.creaservice.core.model.social.Search search : consumer.user.Searches) {
            // Each call converts every social search with the consumer's user, keeping the order
            // of consumer.user.Searches.
            list.add(search.to(context, consumer.user));
        }
        return list;
    }

    public static void deleteAllSearchHistory(final Context context) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            // Every deletion runs inside callBatchTasks on that DAO; failures are printed, and
            // releaseHelper in finally balances the getHelper above.
            helper.getDao(16).callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<Search> searches = getAllSearchHistory(context);
                    for (Search s : searches) {
                        DatabaseUtils.deleteSearch(context, s);
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

}
