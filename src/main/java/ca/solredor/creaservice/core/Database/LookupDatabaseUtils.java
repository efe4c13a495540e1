/*
 * Static wrappers around DatabaseUtils for storing and reading Lookup records, plus predicates
 * that classify a LookupItem by its ID string. Empty type or id arguments return null, and an
 * empty lookup list returns false, before any database call. getLookupByTypeAndSubType and
 * getLookupItemsFromLookupType build on getLookupByType and return null, not an empty result, when
 * nothing matches.
 */
package ca.solredor.creaservice.core.Database;

import android.content.Context;
import android.text.TextUtils;

import ca.solredor.creaservice.core.model.database.Lookup;
import ca.solredor.creaservice.core.model.database.LookupItem;

import java.util.ArrayList;
import java.util.List;

public class LookupDatabaseUtils {

    public static boolean StoreLookups(Context context, List<Lookup> lookups) {
        // A null or empty list is rejected without calling DatabaseUtils, so false here can mean
        // either nothing to store or a failed store.
        if (lookups == null || lookups.isEmpty()) {
            return false;
        }
        return DatabaseUtils.StoreLookups(context, lookups);
    }



    public static List<Lookup> getAllLookups(Context context) {
        return DatabaseUtils.getAllLookups(context);
    }

    public static Lookup getLookupByType(Context context,String type){
        if(TextUtils.isEmpty(type))
            return null;
        return DatabaseUtils.getLookupByType(context,type);
    }


    public static Lookup getLookupById(Context context,String ID){
        if(TextUtils.isEmpty(ID))
            return null;
        return DatabaseUtils.getLookupById(context, ID);
    }

    public static Lookup getLookupByTypeAndSubType(Context context, String type, String subType){
        Lookup lookup = getLookupByType(context, type);
        // ItemList holds nested Lookup objects; the first one whose Type equals subType wins, and
        // TextUtils.equals treats two nulls as equal, so a null subType matches a child with a
        // null Type.
        if(lookup == null || lookup.ItemList == null || lookup.ItemList.isEmpty())
            return null;
        for(Lookup subLookup : lookup.ItemList){
            if(TextUtils.equals(subLookup.Type,subType)){
                return subLookup;
            }
        }
        return null;
    }


    /**
     * Each is* predicate returns false for null and otherwise compares the ID string exactly, so
     * an ID of "01" or " 1" does not match "1".
     */
    public static boolean isResidential(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "1");
    }


    public static boolean isCondo(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "3");
    }

    public static boolean isRecreational(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "2");
    }

    public static boolean isVacantLand(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "6");
    }

    public static boolean isAgriculture(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "4");
    }

    public static boolean isParking(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "5");
    }

    public static ArrayList<LookupItem> getLookupItemsFromLookupType(Context context, String Type){
        if(TextUtils.isEmpty(Type))
            return null;
        Lookup lookup = getLookupByType(context,Type);
        // A missing lookup or a null or empty item collection all give null rather than an empty
        // list.
        if(lookup == null || lookup.ItemCollection ==null || lookup.ItemCollection.isEmpty())
            return null;
        // A fresh ArrayList is returned, so adding to or removing from it leaves
        // lookup.ItemCollection untouched.
        return new ArrayList<LookupItem>(lookup.ItemCollection);
    }


    public static boolean isBusiness(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "7");
    }


    public static boolean isFam(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "8");
    }

    public static boolean isRetail(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "9");
    }

    public static boolean isIndustrial(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "10");
    }

    public static boolean isOffice(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "11");
    }

    public static boolean isHospitality(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "12");
    }

    public static boolean isInstitutional(LookupItem item){
        if(item == null)
            return false;
        return TextUtils.equals(item.ID, "13");
    }

    public static void deleteAll(Context context) {
        DatabaseUtils.DeleteLookupsAndItems(context);
    }
}
