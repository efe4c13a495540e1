package ca.solredor.creaservice.core.utils;

import android.content.Context;
import android.text.TextUtils;

import ca.solredor.creaservice.core.Constants;
import ca.solredor.creaservice.core.Database.LookupDatabaseUtils;
import ca.solredor.creaservice.core.enums.TransactionTypeId;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.Lookup;
import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.database.Search;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the service layer: lookups, dates, prices and list clean-up.
 */
public class CreaServiceUtils {

    private static final Pattern LONG_NUMBER = Pattern.compile("\\d{5,}");

    /**
     * The date format of the answers: it follows the app's language, stored in the "language"
     * preference of "crea_pref" (0 English).
     */
    public static String getDateFormat(Context context) {
        int language = context.getSharedPreferences("crea_pref", Context.MODE_PRIVATE).getInt("language", 0);
        return language == 0 ? Constants.DateformatEnglish : Constants.DateformatFrench;
    }

    public static Locale getLocale() {
        return "2".equals(Constants.CULTURE_ID) ? Locale.CANADA_FRENCH : Locale.CANADA;
    }

    /**
     * The current time as a wall clock in the given zone reads it, expressed in the device's zone,
     * so that it compares with dates parsed without a zone.
     */
    public static Date getDateInTimeZone(TimeZone timeZone) {
        long now = System.currentTimeMillis();
        return new Date(now + timeZone.getOffset(now) - TimeZone.getDefault().getOffset(now));
    }

    /**
     * Days from the date until now, counting today as day 1.
     */
    public static int getDaysBetweenDates(Date date) {
        return (int) ((new Date().getTime() - date.getTime()) / (86400 * 1000)) + 1;
    }

    public static int tryParseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static TransactionTypeId ownershipFromValue(String value) {
        for (TransactionTypeId id : TransactionTypeId.values()) {
            if (id.getValue().equals(value)) {
                return id;
            }
        }
        return TransactionTypeId.FOR_SALE;
    }

    /**
     * A listing is residential unless its property type is one of the commercial types only.
     */
    public static boolean isResidential(Listing listing) {
        String typeId = listing.Property == null ? null : listing.Property.TypeId;
        return typeId == null || Constants.kResidentialTypeId.contains(typeId)
                || !Constants.kCommercialTypeId.contains(typeId);
    }

    public static boolean isResidential(Search search) {
        return search.searchFilter == null || search.searchFilter.propertyTypeGroupID != 2;
    }

    public static List<LookupItem> getLookupItemsFromLookupId(Context context, String id) {
        Lookup lookup = LookupDatabaseUtils.getLookupById(context, id);
        return lookup == null || lookup.ItemCollection == null ? new ArrayList<LookupItem>() : new ArrayList<>(lookup.ItemCollection);
    }

    public static LookupItem getLookupItemFromLookupTypeAndId(Context context, String type, String id) {
        Lookup lookup = LookupDatabaseUtils.getLookupByType(context, type);
        return lookup == null ? null : findItem(lookup.ItemCollection, id);
    }

    public static LookupItem getLookupItemFromLookupIdAndItemId(Context context, String lookupId, String id) {
        return findItem(getLookupItemsFromLookupId(context, lookupId), id);
    }

    /**
     * Looks for the item in the lookup's own items, then in those of its sub-lookups.
     */
    public static LookupItem getLookupItemFromLookupIdAndSubId(Context context, String lookupId, String id) {
        LookupItem item = getLookupItemFromLookupIdAndItemId(context, lookupId, id);
        Lookup lookup = LookupDatabaseUtils.getLookupById(context, lookupId);
        if (item == null && lookup != null && lookup.ItemList != null) {
            for (Lookup subLookup : lookup.ItemList) {
                item = findItem(subLookup.Item, id);
                if (item != null) {
                    break;
                }
            }
        }
        return item;
    }

    /**
     * The item of the sub-lookup that belongs to the parent value, e.g. a business subtype of a
     * business type.
     */
    public static LookupItem getLookupSubItem(Context context, String type, String parentValue, String id) {
        Lookup subLookup = LookupDatabaseUtils.getLookupByTypeAndSubType(context, type, parentValue);
        return subLookup == null ? null : findItem(subLookup.Item, id);
    }

    private static LookupItem findItem(Collection<LookupItem> items, String id) {
        if (items != null && id != null) {
            for (LookupItem item : items) {
                if (id.equals(item.ID)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Groups the digits of long numbers in a lookup value: "$100000" gives "$100,000" in English.
     */
    public static String numberFix(String value) {
        if (value == null) {
            return null;
        }
        NumberFormat format = NumberFormat.getIntegerInstance(getLocale());
        Matcher matcher = LONG_NUMBER.matcher(value);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(format.format(Long.parseLong(matcher.group()))));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * A short price from a price lookup item's numeric id: 250000 gives "$250K", 1500000 gives
     * "$1.5M". Items without a number, and the unlimited maximum, keep their text.
     */
    public static String shortenPrice(LookupItem item) {
        if (item == null) {
            return "";
        }
        long price;
        try {
            price = Long.parseLong(item.ID);
        } catch (NumberFormatException e) {
            return item.Value;
        }
        if (price >= 99999999 || price <= 0) {
            return item.Value;
        } else if (price >= 1000000) {
            return "$" + trim(price / 1000000.0) + "M";
        } else if (price >= 1000) {
            return "$" + trim(price / 1000.0) + "K";
        }
        return "$" + price;
    }

    private static String trim(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    /**
     * Both lists in order, each element once.
     */
    public static List<Listing> merge(List<Listing> first, List<Listing> second) {
        LinkedHashSet<Listing> merged = new LinkedHashSet<>(first);
        merged.addAll(second);
        return new ArrayList<>(merged);
    }

    /**
     * Removes later copies of equal elements, keeping the first of each.
     */
    @SuppressWarnings("unchecked")
    public static void clearDuplicates(List list) {
        LinkedHashSet unique = new LinkedHashSet(list);
        list.clear();
        list.addAll(unique);
    }
}
