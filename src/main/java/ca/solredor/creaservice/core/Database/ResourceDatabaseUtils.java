/*
 * Thin wrappers over DatabaseUtils for storing, fetching and clearing Resource records, rejecting
 * null or empty input before the database is reached.
 */
package ca.solredor.creaservice.core.Database;

import android.content.Context;
import android.text.TextUtils;

import ca.solredor.creaservice.core.model.database.Resource;

import java.util.List;

public class ResourceDatabaseUtils {
    public static boolean StoreResources(Context context, List<Resource> resources) {
        if (resources == null || resources.isEmpty()) {
            return false;
        }
        return DatabaseUtils.StoreResources(context, resources);
    }


    public static Resource getResourceById(Context context, String ID) {
        if (TextUtils.isEmpty(ID))
            return null;
        return DatabaseUtils.getResourceById(context, ID);
    }

    /**
     * Falls back to defaultValue for an empty ID, a missing resource or a null Value, so
     * getResourceById(ctx, "x", "n/a") gives "n/a" when no record "x" exists.
     */
    public static String getResourceById(Context context, String ID,String defaultValue) {
        if (TextUtils.isEmpty(ID))
            return defaultValue;
        Resource res = DatabaseUtils.getResourceById(context, ID);
        if(res == null || res.Value == null)
            return defaultValue;
        return res.Value;
    }

    public static void deleteAll(Context context) {
        DatabaseUtils.DeleteAllResources(context);
    }
}
