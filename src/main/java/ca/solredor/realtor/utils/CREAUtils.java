/*
 * Static helpers for an Android listings app: device and layout checks, language-dependent
 * formatting, writes to the system contacts and calendar providers, lookup lists read from a local
 * lookup database, default SearchFilter construction, localized text from a resource database,
 * MaterialDialog builders, search summaries, listing filters by residential or commercial mode,
 * and small generic list utilities. Most helpers read the app mode and language from the
 * CREAPreference singleton, so the same call can give different results after those preferences
 * change. The lookup helpers supply the items that getDefaultSearchFilter places in a filter and
 * that the description builders later print. Dialogs, titles and labels get their text through
 * getStringByResourceID. The class keeps no state beyond a log tag.
 */
package ca.solredor.realtor.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import ca.solredor.creaservice.core.Constants;
import ca.solredor.creaservice.core.Database.LookupDatabaseUtils;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.enums.OpenHouseEventType;
import ca.solredor.creaservice.core.enums.TransactionTypeId;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.OpenHouse;
import ca.solredor.creaservice.core.model.Property;
import ca.solredor.creaservice.core.model.database.Lookup;
import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.Realtor;
import ca.solredor.creaservice.core.other.StorageState;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;
import ca.solredor.creaservice.core.utils.PhotoUrlCache;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.UrlSpanClickListener;
import ca.solredor.realtor.model.Address;
import ca.solredor.realtor.model.ListingMarkerItem;
import ca.solredor.realtor.model.MyStuff;
import ca.solredor.realtor.views.CREAResourceTextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.maps.android.clustering.Cluster;
import com.lanneto.joomo.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CREAUtils {

    /**
     * Log tag for the Log.d calls in removeContact.
     */
    private static String TAG = "CREAUtils";

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no dimension named "status_bar_height", so
        // the guard below then leaves the result at 0 rather than asking for an invalid resource
        // id.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isTablet(Context context) {
        // Layout class flags come from app boolean resources, so the system's choice of resource
        // qualifiers for the current configuration decides the answer; a null context gives false
        // instead of throwing.
        if (context != null)
            return context.getResources().getBoolean(R.bool.isTablet);
        else return false;
    }

    public static boolean isTabletLandscape(Context context) {
        // Same resource-flag pattern as isTablet, reading the tablet-landscape flag; null context
        // gives false.
        if (context != null)
            return context.getResources().getBoolean(R.bool.isTabletLandscape);
        else return false;
    }

    public static boolean isTabletPortrait(Context context) {
        // Same resource-flag pattern, reading the tablet-portrait flag; null context gives false.
        if (context != null)
            return context.getResources().getBoolean(R.bool.isTabletPortrait);
        else return false;
    }

    public static Locale getLocaleType(Context c) {
        // Stored language 1 maps to Canadian French; any other stored value, including 0, maps to
        // English.
        if (CREAPreference.getInstance(c).getDefaultLanguage() == 1) {
            return Locale.CANADA_FRENCH;
        } else {
            return Locale.ENGLISH;
        }
    }


    public static boolean isPhoneLandscape(Context context) {
        // Same resource-flag pattern, reading the phone-landscape flag; null context gives false.
        if (context != null)
            return context.getResources().getBoolean(R.bool.isPhoneLandscape);
        else return false;
    }

    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before API 16 only the older removeGlobalOnLayoutListener name exists; from 16 on the
        // newer name is called. Both unregister the same listener from the view's current
        // ViewTreeObserver.
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public static boolean isValidCreaLisitingId(String id) {
        // The pattern is anchored at both ends, so find() must match the whole id: 4 to 100 ASCII
        // letters or digits. "AB12" passes, while "ABC" (too short) and "AB-12" (hyphen) fail. A
        // null id throws from matcher().
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{4,100}$");
        Matcher matcher = pattern.matcher(id);
        return matcher.find();
    }

    public static int createContact(Context context, String firstName, String lastName, String title,
                                    String phone, String phoneDetails, String company) {
        // The display name is the first and last name joined by one space.
        String nameContact = firstName + " " + lastName;
        // The batch is applied in one applyBatch call below; each data row after the first
        // operation finds its raw contact through a back reference to operation index 0.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // This insert must stay first: every later withValueBackReference(..., 0) copies the id
        // returned by operation 0. Null account type and name create a contact that is not tied to
        // any sync account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        if (nameContact != null) {
            operations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nameContact).build());
        }
        if (phone != null) {
            // The Phone.TYPE value is kept as a string and parsed to an int before it goes into
            // the row.
            String typeCellPhone = "2";
            operations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.parseInt(typeCellPhone)).build());

        }
        // Add phone 2
        if (phoneDetails != null) {
            // The second number gets its own Phone row with a different Phone.TYPE integer.
            String typeOfPhone2 = "3";
            operations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneDetails)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.parseInt(typeOfPhone2))
                    .build());

        }
        // add a company and role
        if (company != null && !company.equals("")) {
            // The organization row is added only when both company and title are non-empty; a
            // company given without a title adds no organization data.
            if (title != null && !title.equals("")) {
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
            }
        }

        // Result contract: the new raw contact id on success, -1 on any failure.
        int rawContactId = 0;
        try {
            // Result [0] belongs to the raw contact insert, and its URI ends with the new row id;
            // a last segment of "57" returns 57.
            rawContactId = Integer.parseInt(context.getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, operations)[0].uri.getLastPathSegment());
        } catch (Exception e) {
            // Any failure, such as a provider or permission error or a last segment that is not a
            // number, is reported as -1 instead of being thrown to the caller.
            rawContactId = -1;
            e.printStackTrace();
        }
        return rawContactId;

    }

    /**
     * @param rawContactId The ID of the raw contact to delete.
     */
    public static boolean removeContact(Context context, int rawContactId) {
        // Finds aggregate contacts whose name comes from the given raw contact and deletes each
        // one through its lookup URI; the result reflects the last row handled.
        boolean success = false;

        ContentResolver resolver = context.getContentResolver();
        // The integer id is concatenated into the selection, so id 57 gives the selection
        // "name_raw_contact_id = 57" with no selection arguments.
        Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.NAME_RAW_CONTACT_ID + " = " + rawContactId, null, null);
        Log.d(TAG, "Contacts found: ");
        while (cur.moveToNext()) {
            try {
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String rawContactID = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));

                Log.d(TAG, "Name: " + name + " - RAW CONTACT ID: " + rawContactID + "");

                String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                // A delete through CONTENT_LOOKUP_URI plus the lookup key removes the whole
                // aggregate contact, not just one raw contact.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                resolver.delete(uri, null, null);
                // success is overwritten on each row, so with several matches the last row decides
                // the result; with no matching rows it stays false.
                success = true;
            } catch (Exception e) {
                success = false;
                Log.d(TAG, e.getStackTrace().toString());
            }
        }
        // The cursor is closed after the loop; an exception thrown outside the per-row try would
        // skip this close.
        cur.close();
        return success;
    }

    /**
     * Turns an open house into a row in CalendarContract.Events on the device's primary calendar.
     * Start and end Dates become epoch millis, the description is the formatted listing address,
     * and the title is a localized string picked by event type. Writing events needs the
     * WRITE_CALENDAR permission, which the caller must hold.
     */
    public static boolean createCalendarEvent(Context context, Listing l, OpenHouse oh) {
        boolean inserted = true;
        Calendar beginTime = Calendar.getInstance();
        // Calendar is used only to turn the Date into epoch milliseconds; oh.StartDateTime and
        // oh.EndDateTime must not be null.
        beginTime.setTime(oh.StartDateTime);
        long startMillis = beginTime.getTimeInMillis();
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(oh.EndDateTime);
        long endMillis = endTime.getTimeInMillis();
        String location, timeZone;

        if (l.Property != null && l.Property.Address != null) {
            // The Address model splits the listing's address text, which is then written as
            // "street, city (province)".
            Address address = new Address(l.Property.Address.AddressText);
            location = address.street + ", " + address.city + " (" + address.province + ")";
            // Both branches use the device's default time zone id. Start and end are absolute
            // instants, so the zone does not move the event, but the provider requires a time zone
            // value.
            timeZone = Calendar.getInstance().getTimeZone().getID();
        } else {
            // An empty location means no DESCRIPTION value is written (see the isEmpty check
            // below).
            location = "";
            timeZone = Calendar.getInstance().getTimeZone().getID();
        }

        long calID = getPrimaryCalendarId(context);
        // The title comes from the resource database: one resource id for REGULAR events and the
        // other for every other event type. A missing row gives an empty title.
        String title = getStringByResourceID(context, (oh.EventTypeID == OpenHouseEventType.REGULAR ?
                "4328" :
                "4327"));

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.TITLE, title);
        if (!TextUtils.isEmpty(location))
            values.put(CalendarContract.Events.DESCRIPTION, location);
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        // The provider rejects a non-recurring event insert that lacks DTSTART, DTEND, CALENDAR_ID
        // or EVENT_TIMEZONE, so all four are set.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);

        // The returned URI ends with the new event's row id.
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        long eventId = Long.parseLong(uri.getLastPathSegment());

        return inserted;
    }

    /**
     * Returns the _ID of the first calendar that is both visible and primary. It falls back to 1
     * when calendar read permission is missing, the query returns null, or no row matches.
     */
    private static long getPrimaryCalendarId(Context context) {
        long calID = 1;
        if (isReadCalendarPermissionGranted(context)) {
            Cursor cursor = null;
            ContentResolver cr = context.getContentResolver();
            Uri uri = CalendarContract.Calendars.CONTENT_URI;
            // Both conditions are joined with AND, so a primary calendar that is hidden is not
            // picked.
            String selection = CalendarContract.Calendars.VISIBLE + " = 1 AND "
                    + CalendarContract.Calendars.IS_PRIMARY + " = 1";

            cursor = cr.query(uri, null, selection, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is used; further primary calendars are ignored.
                    calID = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                }
                cursor.close();
            }
        }
        return calID;
    }

    /**
     * Stored language 1 gives "day month/year", e.g. day 5 and month "mars" give "5 mars/"
     * followed by the year. Any other language gives "month day year" with spaces, e.g. "March 5 "
     * followed by the year.
     */
    public static String DateFormatter(int day, String month, int year, Context context) {
        String dateText = "";
        if (CREAPreference.getInstance(context).getDefaultLanguage() == 1) {
            dateText = day + " " + month + "/" + year;
        } else {
            dateText = month + " " + day + " " + year;
        }
        return dateText;
    }

    /**
     * Formats a 12-hour clock with zero-padded minutes and no space before AM or PM. At 13:05,
     * HOUR is 1 and AM_PM is 1, giving "1:05PM"; at 00:30, HOUR is 0 and becomes 12, giving
     * "12:30AM".
     */
    public static String TimeFormatter(Calendar cal) {
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        int ampm = cal.get(Calendar.AM_PM);

        // Calendar.HOUR runs from 0 to 11, so both noon and midnight read as 0 and must be shown
        // as 12.
        if (hour == 0) {
            hour = 12;
        }

        String ampm_text = "AM";
        // AM_PM is Calendar.AM (0) or Calendar.PM (1).
        if (ampm == 1) {
            ampm_text = "PM";
        }
        String minute_text = "";
        if (minute == 0) {
            minute_text = "00";
        } else {
            // Minutes 1 to 9 get a leading zero, e.g. 7 becomes "07"; 10 to 59 print as they are.
            minute_text = (minute < 10 ? "0" : "") + minute;
        }

        return hour + ":" + minute_text + ampm_text;
    }


    /**
     * Linear scan over the items for the lookup type, returning the first with a matching ID or
     * null. Because that list falls back to a single placeholder whose ID is "", an unknown type
     * looked up with id "" returns the placeholder. An item with a null ID throws.
     */
    public static LookupItem getLookupItemFromLookupTypeAndId(Context context, String lookUp, String id) {
        ArrayList<LookupItem> listLookupice = getLookupItemsFromLookupType(context, lookUp);

        if (listLookupice == null || listLookupice.isEmpty()) {
            return null;
        } else {
            for (LookupItem li : listLookupice) {
                if (li.ID.equals(id)) {
                    return li;
                }
            }
        }
        return null;
    }

    public static ArrayList<LookupItem> getLookupItemsFromLookupType(Context context, String lookUp) {
        // An empty type, or a lookup that is missing or has no items, gives a new one-item
        // placeholder list. The returned list is therefore never empty, so callers can call get(0)
        // without checking the size.
        if (TextUtils.isEmpty(lookUp)) return createDefaultLookUpItemList(context);

        Lookup lookup = LookupDatabaseUtils.getLookupByType(context, lookUp);
        if (lookup == null || lookup.ItemCollection == null || lookup.ItemCollection.isEmpty()) {
            return createDefaultLookUpItemList(context);
        }

        // The items go into a new ArrayList, so callers may add or remove entries without changing
        // lookup.ItemCollection itself; the LookupItem objects are still shared.
        return new ArrayList<LookupItem>(lookup.ItemCollection);
    }

    public static ArrayList<LookupItem> getLookupItemsFromLookupId(Context context, String id) {
        // Same placeholder fallback as the type variant, but the lookup is found by its lookup id.
        if (TextUtils.isEmpty(id))
            return createDefaultLookUpItemList(context);

        Lookup lookup = LookupDatabaseUtils.getLookupById(context, id);
        if (lookup == null || lookup.ItemCollection == null || lookup.ItemCollection.isEmpty()) {
            return createDefaultLookUpItemList(context);
        }

        return new ArrayList<LookupItem>(lookup.ItemCollection);
    }


    public static ArrayList<LookupItem> getLookupItemsFromLookupType(Context context, String lookUpType, String lookUpSubType) {
        // Both type and subtype must be non-empty; otherwise the placeholder list is returned.
        if (TextUtils.isEmpty(lookUpType) || TextUtils.isEmpty(lookUpSubType))
            return createDefaultLookUpItemList(context);

        Lookup lookup = LookupDatabaseUtils.getLookupByTypeAndSubType(context, lookUpType, lookUpSubType);
        // This variant reads lookup.Item rather than ItemCollection.
        if (lookup == null || lookup.Item == null || lookup.Item.isEmpty())
            return createDefaultLookUpItemList(context);
        return new ArrayList<LookupItem>(lookup.Item);

    }


    public static ArrayList<LookupItem> fixNumbersLookups(Context context, String lookupType) {
        // Unlike getLookupItemsFromLookupType, this returns null rather than a placeholder list
        // for an empty type or a lookup without items, so callers must null-check.
        if (TextUtils.isEmpty(lookupType)) return null;

        Lookup lookup = LookupDatabaseUtils.getLookupByType(context, lookupType);
        if (lookup == null || lookup.ItemCollection == null || lookup.ItemCollection.isEmpty()) {
            return null;
        } else {
            return new ArrayList<LookupItem>(lookup.ItemCollection);
        }
    }


    public static SearchFilter getDefaultSearchFilter(Context context, LookupItem storyRangeLookup, String type) {
        // Starts from the mode-based defaults and may then change one field.
        SearchFilter searchFilter = CREAUtils.getDefaultSearchFilter(context, type);
        // Only in residential mode, and only when isFam accepts the given story-range item, is
        // unitRange set, to the item at position 11 of lookup id "42".
        if (CREAPreference.getInstance(context).getMode() == CREAPreference.MODE.RESIDENTIAL
                && LookupDatabaseUtils.isFam(storyRangeLookup)) {
            try {
                // The item is picked by position. A list shorter than 12 items, such as the
                // one-item placeholder, throws IndexOutOfBoundsException; it is caught and
                // printed, and unitRange keeps whatever the defaults left.
                searchFilter.unitRange = (getLookupItemsFromLookupId(context, "42")).get(11);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return searchFilter;
    }


    /**
     * @param context
     * @param type    - listing type
     * @return
     */
    public static SearchFilter getDefaultSearchFilter(Context context, String type) {
        // Builds a for-sale filter whose contents depend on the stored app mode: residential sets
        // group 1 and the first item of each residential lookup, commercial sets group 2 and its
        // lookups. It then sets the date window for type "OPEN_HOUSE" or "NEW", the four price
        // bounds and the record cap. Lookups missing from the database show up as placeholder
        // items with an empty ID.
        SearchFilter searchFilter = new SearchFilter();
        searchFilter.transactionTypeId = TransactionTypeId.FOR_SALE;

        List<LookupItem> listLookupice;

        if ((CREAPreference.getInstance(context).getMode() == CREAPreference.MODE.RESIDENTIAL)) {
            // Group 1 for residential and 2 for commercial, the same numbers getAppModeInt
            // returns.
            searchFilter.propertyTypeGroupID = 1;

            listLookupice = CREAUtils.getLookupItemsFromLookupId(context, "38");
            // The residential property type is the only item when the list has one entry (for
            // example the placeholder), and otherwise the second item (index 1).
            searchFilter.propertyType = (listLookupice.size() == 1) ? listLookupice.get(0) : listLookupice.get(1);

            // get(0) cannot fail here because getLookupItemsFromLookupType never returns an empty
            // list.
            searchFilter.views = (getLookupItemsFromLookupType(context, "LKPViewTypeGroup")).get(0);
            searchFilter.storeyRange = (getLookupItemsFromLookupType(context, "LKPStories")).get(0);
            searchFilter.ownershipTitle = (getLookupItemsFromLookupType(context, "LKPOwnershipTypeGroup")).get(0);
            searchFilter.buildingType = (getLookupItemsFromLookupType(context, "LKPBuildingType")).get(0);

            searchFilter.bedroomCount = (getLookupItemsFromLookupType(context, "BedRooms")).get(0);

            searchFilter.bathroomCount = (getLookupItemsFromLookupType(context, "BathRooms")).get(0);

        } else {
            searchFilter.propertyTypeGroupID = 2;

            listLookupice = CREAUtils.getLookupItemsFromLookupId(context, "39");
            // The commercial property type starts as the first item; the indexOf probe below may
            // replace it.
            searchFilter.propertyType = listLookupice.get(0);

            List<LookupItem> listSizeCommercial = CREAUtils.getLookupItemsFromLookupId(context, "40");
            if (listLookupice.size() > 6) {
                listSizeCommercial.get(6);
            }
            // Commercial defaults leave the building size range unset.
            searchFilter.buildingSizeRange = null;

            // The floor space range defaults to the first item of lookup id "45".
            searchFilter.floorSpaceRange = getLookupItemsFromLookupId(context, "45").get(0);
        }

        Calendar cl = Calendar.getInstance();
        // TextUtils.equals tolerates a null type, which falls to the last branch and clears both
        // flags.
        if (TextUtils.equals(type, "OPEN_HOUSE")) {
            searchFilter.OpenHouse = true;
            // The open-house window runs from now to seven days ahead. getTime() returns a new
            // Date, so moving cl afterwards does not change the start already stored.
            searchFilter.OpenHouseStartDate = cl.getTime();
            cl.add(Calendar.DATE, 7);
            searchFilter.OpenHouseEndDate = cl.getTime();
        } else if (TextUtils.equals(type, "NEW")) {
            searchFilter.NewListings = true;
            // New listings are those since exactly seven days before now.
            cl.add(Calendar.DAY_OF_YEAR, -7);
            searchFilter.NewListingsSinceDate = cl.getTime();
        } else {
            searchFilter.NewListings = false;
            searchFilter.OpenHouse = false;
        }

        if (listLookupice.size() < 1) {
        } else {
            // A probe item with ID "1" in residential mode, or "" in commercial mode, is searched
            // for with indexOf, which uses LookupItem.equals. When it is found, it replaces the
            // property type chosen above.
            LookupItem defaultItem = new LookupItem();
            defaultItem.ID = (CREAPreference.getInstance(context).getMode() == CREAPreference.MODE.RESIDENTIAL) ? "1" : "";
            int index = listLookupice.indexOf(defaultItem);
            if (index > -1) {
                searchFilter.propertyType = listLookupice.get(index);
            }
        }

        //filed by the default option
        searchFilter.minPrice = getLookupItemsFromLookupType(context, "MinSalePrices").get(0);
        // Each price bound is the first item of its lookup, or the placeholder when that lookup is
        // missing.
        searchFilter.maxPrice = getLookupItemsFromLookupType(context, "MaxSalePrices").get(0);
        searchFilter.minRentPrice = getLookupItemsFromLookupType(context, "MinRentPrices").get(0);
        searchFilter.maxRentPrice = getLookupItemsFromLookupType(context, "MaxRentPrices").get(0);

        searchFilter.maxRecords = CreaConstants.MAX_RECORDS;

        return searchFilter;
    }


    /**
     * The placeholder item has an empty ID and the localized text of resource "2321". The empty ID
     * is what the description builders test with TextUtils.isEmpty to leave unset values out.
     */
    private static ArrayList<LookupItem> createDefaultLookUpItemList(Context context) {
        ArrayList<LookupItem> listlookupItems = new ArrayList<LookupItem>();
        LookupItem defaultItem = new LookupItem();
        defaultItem.ID = "";
        defaultItem.Value = CREAUtils.getStringByResourceID(context, "2321");
        listlookupItems.add(defaultItem);
        return listlookupItems;
    }


    /**
     * Splits a duration into {hours, minutes, seconds}: 3725 gives {1, 2, 5}. Hours are not capped
     * at 24, and a negative input gives negative parts because Java's % keeps the sign of the
     * dividend.
     */
    public static int[] converSecondsToComponents(int totalSeconds) {
        int hour;
        int minute;
        int second;
        second = totalSeconds % 60;
        minute = (totalSeconds / 60) % 60;
        hour = totalSeconds / (60 * 60);
        return new int[]{hour, minute, second};
    }

    /**
     * Opens an email chooser addressed to the app's feedback address. The subject is a localized
     * format string filled with the OS release. The body lists app name, version, today's date in
     * the default locale format, Android version and device name, followed by blank lines for the
     * user's own text. An analytics event is logged after the chooser starts.
     */
    public static void sendFeedback(Activity context) {
        String appName = Utils.getAppLabel(context);
        String appVersion = Utils.getVersionName(context);
        String moreInfo = SimpleDateFormat.getDateInstance().format(new Date());
        String appVersionMessage = getStringByResourceID(context, "1689") + " " + appVersion;
        String os = Build.VERSION.RELEASE;
        String device = getDeviceName();

        Intent email = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", context.getString(R.string.feedback_email), null));

        email.putExtra(Intent.EXTRA_SUBJECT, String.format(getStringByResourceID(context, "1445"), Build.VERSION.RELEASE));
        email.putExtra(Intent.EXTRA_TEXT, appName + "\n" + appVersionMessage + "\n" + moreInfo + "\n" + "Android " + os + "\n" + device + "\n" + "\n" + "\n");
        context.startActivity(Intent.createChooser(email, getStringByResourceID(context, "2306")));
        CREAAnalytics.getInstance(context).event("Feedback clicked", "other", "click", "feedback clicked");

    }

    /**
     * When the model already starts with the manufacturer, only the model is uppercased so the
     * brand is not repeated; otherwise the uppercased manufacturer comes before the unchanged
     * model. With manufacturer "Acme", model "Acme X1" gives "ACME X1" and model "x1" gives "ACME
     * x1". The startsWith test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    public static void shareTheAppViaEmail(Activity context) {
        // Subject and body use the resource database, falling back to the bundled string
        // resources.
        String emailSubject = getStringByResourceID(context,
                "2314", R.string.share_app_email_subject);
        String emailBody = getStringByResourceID(context,
                "2313", R.string.share_app_email_body);

        // A mailto URI with an empty address lets the user pick the recipient in the mail app.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody + "\n\n");

        context.startActivity(Intent.createChooser(emailIntent, "Share the app"));
    }

    public static void startCreaWebsite(Activity context) {
        String url;
        // Language 0 opens the English site; any other stored value opens the French path.
        if (CREAPreference.getInstance(context).getDefaultLanguage() == 0) {
            url = "http://www.solredor.ca";
        } else {
            url = "http://www.solredor.ca/fr";
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public static void startHowRealtorsHelpWebsite(Activity context) {
        String url;
        // Same language choice: 0 gives the English site and anything else the French one.
        if (CREAPreference.getInstance(context).getDefaultLanguage() == 0) {
            url = "http://www.howrealtorshelp.ca";
        } else {
            url = "http://www.lagentfaitlebonheur.realtor.ca";
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }


    public static void startLearnMoreWebsite(Activity context) {
        String url;
        // The page depends on both mode and language, giving four combinations; the French
        // residential path contains an accented letter written as a Unicode escape.
        if (CREAPreference.getInstance(context).getMode() == CREAPreference.MODE.RESIDENTIAL) {
            url = (CREAPreference.getInstance(context).getDefaultLanguage() == 0) ? "https://www.realtor.ca/Residential/Why-Get-Account.aspx" : "https://www.realtor.ca/R\u00e9sidentiel/Why-Get-Account.aspx";
        } else {
            url = (CREAPreference.getInstance(context).getDefaultLanguage() == 0) ? "https://www.realtor.ca/Commercial/Why-Get-Account.aspx" : "https://www.realtor.ca/Commerciales/Why-Get-Account.aspx";
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Renders a view into a bitmap, writes it as a JPEG at quality 50 to the file named title
     * inside directory imageUrl, and also adds the bitmap to the MediaStore image collection.
     * Failures are printed and swallowed, so the caller gets no signal.
     */
    public static void storeImageFromView(Context c, View v, String imageUrl, String title) {
        Bitmap bm;
        int height;
        int width;
        // For a HorizontalScrollView the size of its first child is used, so the whole scrollable
        // content is captured and not only the visible part.
        if (v instanceof HorizontalScrollView) {
            HorizontalScrollView hsv = (HorizontalScrollView) v;
            height = hsv.getChildAt(0).getHeight();
            width = hsv.getChildAt(0).getWidth();
        } else {
            height = v.getHeight();
            width = v.getWidth();
        }
        bm = getBitmapFromView(v, height, width);
        // mkdir creates only the last path level; if the parent directories do not exist, the
        // directory is not created and opening the stream below fails with FileNotFoundException.
        new File(imageUrl).mkdir();

        File outFile = new File(imageUrl, title);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
            // insertImage stores a separate copy of the bitmap in the shared image collection,
            // with empty title and description.
            MediaStore.Images.Media.insertImage(c.getContentResolver(), bm, "", "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on the failure paths too.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Parameters come as (height, width), but createBitmap takes (width, height), which this call
     * follows. A width or height of 0, as for a view not yet laid out, makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The view background is painted first, or white when there is none, so areas the view
        // leaves transparent come out solid once saved as JPEG, which has no alpha.
        if (bgDrawable != null) bgDrawable.draw(canvas);
        else canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Gets the ids of images in a drawable folder by a name list
     *
     * @param context
     * @param filterTitles
     * @return
     */
    public static int[] getResourceIdList(Context context, String[] filterTitles) {
        // getIdentifier returns 0 for a name with no matching drawable, so the result stays
        // aligned with the input and 0 marks each name that was not found.
        int[] resourseIdList = new int[filterTitles.length];
        for (int i = 0; i < filterTitles.length; i++) {
            resourseIdList[i] = context.getResources().getIdentifier(
                    filterTitles[i], "drawable", context.getPackageName());

        }
        return resourseIdList;
    }

    /**
     * Returns the Value of the resource row with this id, or "" when the id is null, empty or not
     * in the database.
     */
    public static String getStringByResourceID(Context context, String resourceID) {
        if (resourceID == null || resourceID.isEmpty())
            return "";
        Resource resource = ResourceDatabaseUtils.getResourceById(context, resourceID);
        String value = "";
        if (resource != null) {
            value = resource.Value;
        }
        return value;
    }

    /**
     * Same lookup, but the bundled Android string stringResID is used when the id is empty or its
     * row is missing.
     */
    public static String getStringByResourceID(Context context, String resourceID, int stringResID) {
        String value = "";
        if (resourceID == null || resourceID.isEmpty())
            return context.getString(stringResID);
        Resource resource = ResourceDatabaseUtils.getResourceById(context, resourceID);
        if (resource != null) {
            value = resource.Value;
        } else {
            value = context.getString(stringResID);
        }
        return value;
    }

    /**
     * Same lookup with a literal default for an empty id or a missing row.
     */
    public static String getStringByResourceID(Context context, String resourceID, String defaultValue) {
        String value = "";
        if (resourceID == null || resourceID.isEmpty())
            return defaultValue;
        Resource resource = ResourceDatabaseUtils.getResourceById(context, resourceID);
        if (resource != null) {
            value = resource.Value;
        } else {
            value = defaultValue;
        }
        return value;
    }


    public static String[] getStringArrayByResourceIDArray(Context context, String[] resourceIDArray) {
        // A null or empty id array gives null, not an empty array, so callers must null-check.
        if (resourceIDArray == null || resourceIDArray.length == 0)
            return null;
        String[] stringArray = new String[resourceIDArray.length];
        for (int i = 0; i < resourceIDArray.length; i++) {
            // Each id is resolved separately; a missing id becomes "" at its position.
            stringArray[i] = getStringByResourceID(context, resourceIDArray[i]);
        }
        return stringArray;
    }

    /**
     * Joins at most the first five entries with commas and no trailing comma: {"a","b"} gives
     * "a,b", seven entries give the first five, and an empty array gives "". Null entries print as
     * "null".
     */
    public static String composeKeywordList(String[] arr) {
        StringBuilder listKeyWord = new StringBuilder();
        for (int i = 0; i < arr.length && i < 5; i++) {
            if (i == arr.length - 1 || i == 4) {
                listKeyWord.append(arr[i]);
            } else {
                listKeyWord.append(arr[i] + ",");
            }
        }
        return listKeyWord.toString();
    }


    public static String getDateFormat(Context context) {
        // Patterns for SimpleDateFormat: language 0 gives day-first with a 12-hour clock and
        // AM/PM, any other language gives year-first with a 24-hour clock.
        return CREAPreference.getInstance(context).getDefaultLanguage() == 0
                ? "dd/MM/yyyy hh:mm:ss a"
                : "yyyy-MM-dd HH:mm:ss";
    }


    /**
     * Counts whole 24-hour spans from open to now, truncated toward zero, plus one. Opened 36
     * hours ago gives 1 + 1 = 2; opened now gives 1; a date 36 hours ahead gives -1 + 1 = 0.
     */
    public static int getDaysBetweenDates(Date open) {
        Date today = new Date();
        long t = open.getTime();
        return (int) ((today.getTime() - t) / (86400 * 1000)) + 1;
    }

    public static int getDaysBetweenMillis(long start, long end) {
        // Counts whole 24-hour spans with no +1: 47 hours gives 1. Daylight-saving changes are not
        // taken into account.
        return (int) ((end - start) / (86400 * 1000));
    }

    public static boolean isCallingSupported(final Context context) {
        // telephonyManager.getPhoneType() - Returns one of CDMA, GSM or none.
        // This provides the phone type for the SIM card slot. If there is no SIM card / SIM badly read this will be PHONE_TYPE_NONE.
        final TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Any phone type except PHONE_TYPE_NONE counts as able to place calls.
        return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    public static boolean isCallPhonePermissionGranted(Context context) {
        // The permission checks go through ContextCompat, which answers for both
        // runtime-permission and older API levels.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWriteCalendarPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadCalendarPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showDialog_CallIsNotSupported(Context context) {
        // Title and message use the resource database with bundled string fallbacks; the OK
        // callback only calls the default behaviour.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(CREAUtils.getStringByResourceID(context, "227", R.string.call_is_not_supported_title))
                .content(CREAUtils.getStringByResourceID(context, "2430", R.string.call_is_not_supported_message))
                .positiveColorRes(R.color.colorAccent)
                .itemColor(Color.GRAY)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                }).show();
    }

    public static void showDialog_CanNotStartTourFromCurrentLocation(Context context) {
        // These texts have no bundled fallback, so missing resource rows show an empty title and
        // message.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(CREAUtils.getStringByResourceID(context, "1317"))
                .content(CREAUtils.getStringByResourceID(context, "1463"))
                .positiveColorRes(R.color.colorAccent)
                .itemColor(Color.GRAY)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                }).show();
    }


    /**
     * Stored texts may contain a literal backslash followed by n; these two-character sequences
     * become <br> before HTML parsing. So the stored "A\nB" shows as two lines, and other HTML
     * tags in the text are rendered too.
     */
    public static void showDialogResSimple(Context context, String resTitleId, String resContentId) {
        Spanned title = null;
        Spanned content = null;
        // API 24 and later need the flags overload of Html.fromHtml; older versions only have the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= 24) {
            title = Html.fromHtml(CREAUtils.getStringByResourceID(context, resTitleId).replace("\\n", "<br>"), Html.FROM_HTML_MODE_LEGACY);
            content = Html.fromHtml(CREAUtils.getStringByResourceID(context, resContentId).replace("\\n", "<br>"), Html.FROM_HTML_MODE_LEGACY);
        } else {
            title = Html.fromHtml(CREAUtils.getStringByResourceID(context, resTitleId).replace("\\n", "<br>"));
            content = Html.fromHtml(CREAUtils.getStringByResourceID(context, resContentId).replace("\\n", "<br>"));
        }
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveColorRes(R.color.colorAccent)
                .itemColor(Color.GRAY)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                }).show();
    }

    public static void showDialogResSimple(Context context, String resTitleId, String resContentId, final Runnable positiveRun) {
        // Unlike the HTML variant, these texts are used as plain strings. positiveRun is optional
        // and runs after the OK press.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(CREAUtils.getStringByResourceID(context, resTitleId))
                .content(CREAUtils.getStringByResourceID(context, resContentId))
                .positiveColorRes(R.color.colorAccent)
                .itemColor(Color.GRAY)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (positiveRun != null) positiveRun.run();
                    }
                }).show();
    }

    public static void showDialogWithTwoOptions(Context context, String resTitleId,
                                                String resContentResId,
                                                String resPositiveResId, final Runnable positiveRun,
                                                String resNegativeId, final Runnable negativeRun) {
        // All four texts come from resource ids. Each button runs its optional Runnable and then
        // dismisses the dialog explicitly.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(getStringByResourceID(context, resTitleId))
                .content(getStringByResourceID(context, resContentResId))
                .positiveColorRes(R.color.colorAccent)
                .itemColor(Color.GRAY)
                .positiveText(getStringByResourceID(context, resPositiveResId))
                .negativeText(getStringByResourceID(context, resNegativeId))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (positiveRun != null) positiveRun.run();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        if (negativeRun != null) negativeRun.run();
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showDialogTextSimple(Context context, String title, String content) {
        // Takes literal texts; nothing is looked up in the resource database.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveColorRes(R.color.colorAccent)
                .itemColor(Color.GRAY)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                    }
                }).show();
    }


    public static MaterialDialog showDialogLeavingApp(Context context, final Runnable onOkBlock) {
        // A yes/no dialog with bundled fallbacks. Only the Yes button runs code, so onOkBlock must
        // not be null; No just closes the dialog. The shown dialog is returned so the caller can
        // dismiss it later.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(CREAUtils.getStringByResourceID(context, "1317", R.string.preference_contact_email_warning_title))
                .content(CREAUtils.getStringByResourceID(context, "1318", R.string.preference_contact_email_warning_cont))
                .positiveColorRes(R.color.colorAccent)
                .negativeColor(Color.GRAY)
                .itemColor(Color.GRAY)
                .positiveText(CREAUtils.getStringByResourceID(context, "1011", R.string.yes))
                .negativeText(CREAUtils.getStringByResourceID(context, "512", R.string.no))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        onOkBlock.run();
                    }

                }).show();

        return dialog;
    }

    /**
     * Gives "" when the search has no name; otherwise "name, " followed by buildDescription, which
     * applies the same name check.
     */
    public static String buildFullname(Context context, Search search) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(search.searchName)) {
            result.append(search.searchName);
            result.append(", ");
            result.append(buildDescription(context, search));
        }
        return result.toString();
    }

    public static String getVersionNameForApi(Context context) {
        String versionName = Utils.getVersionName(context);
        // Keeps the part before the first "-": "2.3.1-beta" gives "2.3.1". split drops trailing
        // empty strings, so a version name of just "-" gives an empty array and the "0.0.0"
        // fallback.
        String[] arr = versionName.split("-");
        if (arr != null && arr.length > 0) return arr[0];
        else return "0.0.0";
    }

    /**
     * Builds a summary only when the search has a name and a filter. In order it adds: the
     * property type, a sale label with a min-max sale price range, a rent label with a rent price
     * range, then bedroom and bathroom counts with short unit labels. Items with an empty ID, such
     * as placeholders, are left out. Prices go through CreaServiceUtils.shortenPrice.
     */
    public static String buildDescription(Context context, Search search) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(search.searchName) && search.searchFilter != null) {
            boolean appendedSomething = false;
            if (search.searchFilter.propertyType != null && !TextUtils.isEmpty(search.searchFilter.propertyType.ID)) {
                result.append(search.searchFilter.propertyType.Value);
                appendedSomething = true;
            }
            if (search.searchFilter.transactionTypeId != null &&
                    (search.searchFilter.transactionTypeId == TransactionTypeId.FOR_SALE ||
                            search.searchFilter.transactionTypeId == TransactionTypeId.FOR_BOTH)) {
                if (appendedSomething) {
                    result.append(", ");
                    // The flag is cleared after the sale separator, so for FOR_BOTH the rent block
                    // adds its comma through its own FOR_BOTH test, giving "House, Sale, min -
                    // max, Rent, ...".
                    appendedSomething = false;
                }

                result.append(getStringByResourceID(context, "268", TransactionTypeId.FOR_SALE.getName()));
                if (search.searchFilter.minPrice != null && search.searchFilter.maxPrice != null) {
                    result.append(", ");
                    result.append(CreaServiceUtils.shortenPrice(search.searchFilter.minPrice));
                    result.append(" - ");
                    result.append(CreaServiceUtils.shortenPrice(search.searchFilter.maxPrice));
                }
            }
            if (search.searchFilter.transactionTypeId != null &&
                    (search.searchFilter.transactionTypeId == TransactionTypeId.FOR_RENT ||
                            search.searchFilter.transactionTypeId == TransactionTypeId.FOR_BOTH)) {
                // With FOR_RENT alone and no property type, the rent label starts the text with no
                // leading comma.
                if (appendedSomething || search.searchFilter.transactionTypeId == TransactionTypeId.FOR_BOTH) {
                    result.append(", ");
                }

                result.append(getStringByResourceID(context, "267", TransactionTypeId.FOR_RENT.getName()));
                if (search.searchFilter.minRentPrice != null && search.searchFilter.maxRentPrice != null) {
                    result.append(", ");
                    result.append(CreaServiceUtils.shortenPrice(search.searchFilter.minRentPrice));
                    result.append(" - ");
                    result.append(CreaServiceUtils.shortenPrice(search.searchFilter.maxRentPrice));
                }
            }
            // Bedroom and bathroom counts are skipped when their item is the placeholder (empty
            // ID).
            if (search.searchFilter.bedroomCount != null && !TextUtils.isEmpty(search.searchFilter.bedroomCount.ID)) {
                result.append(", ");
                result.append(search.searchFilter.bedroomCount.Value);
                result.append(" ");
                result.append(context.getString(R.string.bedroom_short));
            }
            if (search.searchFilter.bathroomCount != null && !TextUtils.isEmpty(search.searchFilter.bathroomCount.ID)) {
                result.append(", ");
                result.append(search.searchFilter.bathroomCount.Value);
                result.append(" ");
                result.append(context.getString(R.string.bathroom_short));
            }
        }
        return result.toString();
    }

    /**
     * Summarizes a search's filter according to the stored app mode, whether or not the search has
     * a name. Residential mode follows the same rules as buildDescription. Commercial mode prints
     * the property type, one transaction label and the sale price range.
     */
    public static String buildSearchFilterDescription(Context context, Search search) {
        StringBuilder result = new StringBuilder();
        switch (CREAPreference.getInstance(context).getMode()) {
            case RESIDENTIAL:
                if (search.searchFilter != null) {
                    boolean appendedSomething = false;
                    if (search.searchFilter.propertyType != null && !TextUtils.isEmpty(search.searchFilter.propertyType.ID)) {
                        result.append(search.searchFilter.propertyType.Value);
                        appendedSomething = true;
                    }
                    if (search.searchFilter.transactionTypeId != null &&
                            (search.searchFilter.transactionTypeId == TransactionTypeId.FOR_SALE ||
                                    search.searchFilter.transactionTypeId == TransactionTypeId.FOR_BOTH)) {
                        if (appendedSomething) {
                            result.append(", ");
                            appendedSomething = false;
                        }

                        result.append(getStringByResourceID(context, "268", TransactionTypeId.FOR_SALE.getName()));
                        if (search.searchFilter.minPrice != null && search.searchFilter.maxPrice != null) {
                            result.append(", ");
                            result.append(CreaServiceUtils.shortenPrice(search.searchFilter.minPrice));
                            result.append(" - ");
                            result.append(CreaServiceUtils.shortenPrice(search.searchFilter.maxPrice));
                        }
                    }
                    if (search.searchFilter.transactionTypeId != null &&
                            (search.searchFilter.transactionTypeId == TransactionTypeId.FOR_RENT ||
                                    search.searchFilter.transactionTypeId == TransactionTypeId.FOR_BOTH)) {
                        if (appendedSomething || search.searchFilter.transactionTypeId == TransactionTypeId.FOR_BOTH) {
                            result.append(", ");
                        }

                        result.append(getStringByResourceID(context, "267", TransactionTypeId.FOR_RENT.getName()));
                        if (search.searchFilter.minRentPrice != null && search.searchFilter.maxRentPrice != null) {
                            result.append(", ");
                            result.append(CreaServiceUtils.shortenPrice(search.searchFilter.minRentPrice));
                            result.append(" - ");
                            result.append(CreaServiceUtils.shortenPrice(search.searchFilter.maxRentPrice));
                        }
                    }
                    if (search.searchFilter.bedroomCount != null && !TextUtils.isEmpty(search.searchFilter.bedroomCount.ID)) {
                        result.append(", ");
                        result.append(search.searchFilter.bedroomCount.Value);
                        result.append(" ");
                        result.append(context.getString(R.string.bedroom_short));
                    }
                    if (search.searchFilter.bathroomCount != null && !TextUtils.isEmpty(search.searchFilter.bathroomCount.ID)) {
                        result.append(", ");
                        result.append(search.searchFilter.bathroomCount.Value);
                        result.append(" ");
                        result.append(context.getString(R.string.bathroom_short));
                    }
                }
                break;
            case COMMERCIAL:
                if (search.searchFilter != null) {
                    boolean appendedSomething = false;
                    if (search.searchFilter.propertyType != null && !TextUtils.isEmpty(search.searchFilter.propertyType.ID)) {
                        result.append(search.searchFilter.propertyType.Value);
                        appendedSomething = true;
                    }
                    // In commercial mode one label is chosen per transaction type, and the price
                    // range always comes from minPrice and maxPrice, whatever the transaction
                    // type.
                    if (search.searchFilter.transactionTypeId != null) {
                        if (appendedSomething) {
                            result.append(", ");
                            appendedSomething = false;
                        }
                        // FOR_SALE, FOR_RENT, and any other value including FOR_BOTH each get
                        // their own resource label.
                        if (search.searchFilter.transactionTypeId == TransactionTypeId.FOR_SALE) {
                            result.append(getStringByResourceID(context, "268"));
                        } else if (search.searchFilter.transactionTypeId == TransactionTypeId.FOR_RENT) {
                            result.append(getStringByResourceID(context, "2519"));
                        } else {
                            result.append(getStringByResourceID(context, "2520"));
                        }
                        if (search.searchFilter.minPrice != null && search.searchFilter.maxPrice != null) {
                            result.append(", ");
                            result.append(CreaServiceUtils.shortenPrice(search.searchFilter.minPrice));
                            result.append(" - ");
                            result.append(CreaServiceUtils.shortenPrice(search.searchFilter.maxPrice));
                        }
                    }
                }
                break;
        }

        return result.toString();
    }

    public static boolean listHasTombstones(List<Listing> listings) {
        // Stops at the first listing marked isDead; an empty list gives false.
        boolean hasTombstones = false;
        for (Listing l : listings) {
            if (l.isDead) {
                hasTombstones = true;
                break;
            }
        }
        return hasTombstones;
    }

    public static void dismissAllDialogs(FragmentManager parentFm) {
        // Walks the fragment tree depth-first and dismisses every DialogFragment at any level.
        // dismissAllowingStateLoss lets this run after the state has been saved without throwing
        // IllegalStateException.
        List<Fragment> listFragments = parentFm.getFragments();
        if (listFragments == null) return;
        for (Fragment frag : listFragments) {
            if (frag instanceof DialogFragment) {
                DialogFragment mdf = (DialogFragment) frag;
                mdf.dismissAllowingStateLoss();
            }
            // Child managers are searched for every fragment, dialog fragments included, so nested
            // dialogs are reached too.
            FragmentManager fm = frag.getChildFragmentManager();
            if (fm != null) {
                dismissAllDialogs(fm);
            }
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system-wide display metrics, so no Context is needed. The product is truncated:
        // 10 dp at density 2.75 gives 27.5, which becomes 27.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density));
    }

    public static int pxToDp(int px) {
        // Also truncates: 27 px at density 2.75 gives 9.8, which becomes 9, so a dp to px to dp
        // round trip can lose one unit.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / (displayMetrics.density));
    }

    public static boolean isResidential(Context c, Property prop) {
        // The residential id list is checked before the commercial one. A TypeId in neither list,
        // or a null one, falls through to the current app mode below. A null prop throws.
        if (prop.TypeId != null) {
            for (String id : Constants.kResidentialTypeId) {
                if (prop.TypeId.equals(id)) {
                    return true;
                }
            }
            for (String id : Constants.kCommercialTypeId) {
                if (prop.TypeId.equals(id)) {
                    return false;
                }
            }
        }
        // Unknown or missing type id: decided by the current app mode
        return CREAPreference.getInstance(c).getMode() == CREAPreference.MODE.RESIDENTIAL;
    }


    /**
     * Returns a new list, in the original order, of listings that fit the stored mode. Because
     * isResidential falls back to the stored mode, listings with an unknown type id are kept in
     * both modes.
     */
    public static ArrayList<Listing> filterForAppMode(Context c, List<Listing> listings) {
        ArrayList<Listing> filteredListings = new ArrayList<>();
        for (Listing listing : listings) {
            switch (CREAPreference.getInstance(c).getMode()) {
                case RESIDENTIAL:
                    if (isResidential(c, listing.Property)) {
                        filteredListings.add(listing);
                    }
                    break;
                case COMMERCIAL:
                    if (!isResidential(c, listing.Property)) {
                        filteredListings.add(listing);
                    }
                    break;
            }
        }
        return filteredListings;
    }

    /**
     * Filters for the given mode. isResidential still falls back to the stored mode for unknown
     * type ids, so those listings are kept only when the given mode equals the stored one.
     */
    public static ArrayList<Listing> filterForAppMode(Context c, List<Listing> listings, CREAPreference.MODE mode) {
        ArrayList<Listing> filteredListings = new ArrayList<>();
        for (Listing listing : listings) {
            switch (mode) {
                case RESIDENTIAL:
                    if (isResidential(c, listing.Property)) {
                        filteredListings.add(listing);
                    }
                    break;
                case COMMERCIAL:
                    if (!isResidential(c, listing.Property)) {
                        filteredListings.add(listing);
                    }
                    break;
            }
        }
        return filteredListings;
    }

    /**
     * Nested scan over listings and favourites. A listing is added once for each favourite with
     * the same id, so duplicate favourite ids add it twice. Order follows the listings, and a null
     * listing Id throws.
     */
    public static ArrayList<Listing> matchListingIds(List<Listing> lisitngs, List<Favourite> favourites) {
        ArrayList<Listing> intersection = new ArrayList<>();
        for (Listing l : lisitngs) {
            for (Favourite fav : favourites) {
                if (l.Id.equals(fav.id)) {
                    intersection.add(l);
                }
            }
        }
        return intersection;
    }

    public static List<Search> filterSearchesForAppMode(Context context, List<ca.solredor.creaservice.core.model.social.Search> savedSearches) {
        List<Search> filteredSearches = new ArrayList<>();

        // Null or empty input gives a new empty list.
        if (savedSearches == null || savedSearches.isEmpty()) return filteredSearches;
        Consumer consumer = Consumer.getCurrent(context);
        for (ca.solredor.creaservice.core.model.social.Search savedSearch : savedSearches) {
            switch (CREAPreference.getInstance(context).getMode()) {
                case RESIDENTIAL:
                    // Each saved search is converted to the database Search model for the
                    // residential test, and a second conversion is the one added to the result.
                    if (CreaServiceUtils.isResidential(savedSearch.to(context, consumer.user))) {
                        filteredSearches.add(savedSearch.to(context, consumer.user));
                    }
                    break;
                case COMMERCIAL:
                    if (!CreaServiceUtils.isResidential(savedSearch.to(context, consumer.user))) {
                        filteredSearches.add(savedSearch.to(context, consumer.user));
                    }
                    break;
            }
        }
        return filteredSearches;
    }


    public static void goToAppStore(Context context) {
        String appPackageName = context.getPackageName(); // package name of the app
        try {
            // The market: scheme opens a store app when one is installed.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // Without an app for market: URIs, the same store page opens as a web URL.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void showFavFullDialog(final FragmentActivity context, StorageState storageState) {
        // ConsumerFull shows a simple resource dialog. GuestFull shows the custom limit layout,
        // whose sign-in button opens LoginActivity. Any other state shows nothing.
        switch (storageState) {
            case ConsumerFull:
                CREAUtils.showDialogResSimple(context,
                        "4057",
                        "4058");
                break;
            case GuestFull: {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_fav_limit);
                dialog.findViewById(R.id.fav_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.fav_dialog_sign_in).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                });
                dialog.show();
            }
            break;
            default:
                break;
        }
        // This analytics event is logged after the switch, so it fires for every storage state,
        // including those that showed no dialog.
        CREAAnalytics.getInstance(context).event("login", "consumer login", "click", "sign-in link - to add more favourites overlay");
    }

    public static void showSavedSearchesFullDialog(final FragmentActivity context, StorageState storageState) {
        // Same flow as showFavFullDialog, with different resource ids for the texts.
        switch (storageState) {
            case ConsumerFull:
                CREAUtils.showDialogResSimple(context,
                        "4057",
                        "4010"

                );
                break;
            case GuestFull: {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_fav_limit);

                CREAResourceTextView title = (CREAResourceTextView) dialog.findViewById(R.id.fav_dialog_title);
                CREAResourceTextView content = (CREAResourceTextView) dialog.findViewById(R.id.fav_dialog_content);

                // The shared favourites-limit layout is reused, with its title and content views
                // switched to the saved-search resource ids.
                title.setResourceId("4012");
                content.setResourceId("4013");

                dialog.findViewById(R.id.fav_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.fav_dialog_sign_in).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                });
                dialog.show();
            }
            break;
            default:
                break;
        }
        // Logged for every storage state, after the switch.
        CREAAnalytics.getInstance(context).event("login", "consumer login", "click", "sign in link - to save more searches overlay");
    }

    /**
     * Parses the HTML and replaces each URLSpan with a ClickableSpan over the same range and
     * flags. A tap then goes to the listener with the original span instead of opening the URL,
     * and a null listener makes links do nothing.
     */
    public static void setTextViewHTML(TextView tv, String html, final UrlSpanClickListener listener) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        int length = sequence.length();
        URLSpan[] urls = strBuilder.getSpans(0, length, URLSpan.class);
        for (final URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onClick(view, span);
                }
            };
            // The new span is set before the old one is removed, so the start, end and flags read
            // above still describe the text being replaced.
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        }
        tv.setText(strBuilder);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static int getScreenHeightPX(AppCompatActivity parentActivity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the default display's height in pixels, without accounting for the status bar or
        // window insets.
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Returns the content view's top offset minus the top of the window's visible frame. Both come
     * from the laid-out window, so calling this before layout gives values based on zeros.
     */
    public static int getStatusbarHeightPX(AppCompatActivity a) {
        Rect rectangle = new Rect();
        Window window = a.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return contentViewTop - statusBarHeight;
    }

    public static int absoluteViewBottomCoordPX(View v) {
        int pos [] = {0,0};
        // getLocationOnScreen fills pos with the view's screen x and y; adding the height gives
        // the bottom edge.
        v.getLocationOnScreen(pos);
        return pos[1] + v.getHeight();
    }

    public static int absoluteViewRightCoordPX(View v) {
        int pos [] = {0,0};
        // Screen x plus width gives the right edge.
        v.getLocationOnScreen(pos);
        return pos[0] + v.getWidth();
    }

    public static TransactionTypeId ownershipIdFromLookup(LookupItem ownershipLookup) {
        // Lookup item ID "3" maps to FOR_RENT, "2" to FOR_SALE, and anything else to FOR_BOTH. A
        // null ID throws.
        TransactionTypeId ownership = TransactionTypeId.FOR_BOTH;
        if (ownershipLookup.ID.equals("3")) {
            ownership = TransactionTypeId.FOR_RENT;
        } else if (ownershipLookup.ID.equals("2")) {
            ownership = TransactionTypeId.FOR_SALE;
        } else {
            ownership = TransactionTypeId.FOR_BOTH;
        }
        return ownership;
    }

    public static TransactionTypeId ownershipFromId(Integer ownershipId) {
        TransactionTypeId ownership = TransactionTypeId.FOR_BOTH;
        // 1 maps to FOR_RENT, 0 to FOR_SALE, and any other value to FOR_BOTH. A null Integer
        // throws NullPointerException when unboxed for the comparison.
        if (ownershipId == 1) {
            ownership = TransactionTypeId.FOR_RENT;
        } else if (ownershipId == 0) {
            ownership = TransactionTypeId.FOR_SALE;
        } else {
            ownership = TransactionTypeId.FOR_BOTH;
        }
        return ownership;
    }

    public static LookupItem ownershipLookupFromId(Context context, TransactionTypeId id) {
        // Items are chosen by position in lookup id "27": index 0 is sale, 1 is rent, 2 is both,
        // and a null id picks both. Fewer than three items, such as the one-item placeholder
        // fallback, gives null.
        ArrayList<LookupItem> ownershipLookups = CREAUtils.getLookupItemsFromLookupId(context, "27");
        if (ownershipLookups == null || ownershipLookups.size() <= 2)
            return null;
        if (id == null) return ownershipLookups.get(2);
        switch (id) {
            case FOR_RENT:
                return ownershipLookups.get(1);
            case FOR_SALE:
                return ownershipLookups.get(0);
            case FOR_BOTH:
                return ownershipLookups.get(2);
        }
        return null;
    }

    public static MyStuff getMyStuffRealtor(Context c) {
        // Builds the realtors tile from the current consumer. Its count is the size of the realtor
        // list and its images come from the photo cache, or an empty list when nothing is cached.
        Consumer consumer = Consumer.getCurrent(c);
        List<Realtor> realtors = consumer.user.Realtors;

        List<String> realtorPhotos = PhotoUrlCache.getPhotos("photo_relator");
        if(realtorPhotos == null) {
            realtorPhotos = new ArrayList<>();
        }
        // replaceFirst moves the title's first word onto its own line: "My Realtors" becomes
        // "My\nRealtors".
        return new MyStuff(MyStuff.MY_STUFF_TYPE.REALTORS,
                getStringByResourceID(c, "2024", R.string.home_my_stuff_my_realtors).replaceFirst(" ", "\n"),
                R.drawable.ic_my_stuff_realtor_empty_small, realtorPhotos,
                realtors.size(), true);
    }

    /**
     * Same tile pattern for favourites, with a different cache key and icon, and false where the
     * realtors tile passes true.
     */
    public static MyStuff getMyStuffFavs(Context c) {
        Consumer consumer = Consumer.getCurrent(c);
        List<Favourite> favourites = consumer.user.Favourites;

        List<String> favouritesPhotos = PhotoUrlCache.getPhotos("photo_favourite");
        if (favouritesPhotos == null) favouritesPhotos = new ArrayList<>();

        return new MyStuff(MyStuff.MY_STUFF_TYPE.FAVOURITES,
                getStringByResourceID(c, "2364", R.string.home_my_stuff_my_favorites).replaceFirst(" ", "\n"),
                R.drawable.ic_my_stuff_favourite_empty_small, favouritesPhotos,
                favourites.size(), false);
    }

    public static MyStuff getMyStuffSavedSearches(Context c) {
        Consumer consumer = Consumer.getCurrent(c);
        List<ca.solredor.creaservice.core.model.social.Search> searches = consumer.user.Searches;

        // Each saved search with all four bounds set adds one static map image request, centred on
        // the max latitude and max longitude corner, at zoom 12 and 100x100 pixels.
        ArrayList<String> mapUrls = new ArrayList<>();
        for (int i = 0; i < searches.size(); i++) {
            // Null entries add no map image but still count in searches.size() below.
            if (searches.get(i) == null) continue;
            Search search = searches.get(i).to(c, consumer.user);
            if (search.locationParameters.latitudeMin != null && search.locationParameters.longitudeMin != null
                    && search.locationParameters.latitudeMax != null && search.locationParameters.longitudeMax != null) {
                Log.i("Latitude", search.locationParameters.latitudeMin.toString());
                Log.i("Longitude", search.locationParameters.longitudeMin.toString());
                mapUrls.add("https://maps.googleapis.com/maps/api/staticmap?center=" + search.locationParameters.latitudeMax.toString() + ",%20" + search.locationParameters.longitudeMax.toString()
                        + "&zoom=12&size=100x100&maptype=normal");
            }
        }
        return new MyStuff(MyStuff.MY_STUFF_TYPE.SAVED_SEARCH,
                getStringByResourceID(c, "750", R.string.home_my_stuff_saved_searches).replaceFirst(" ", "\n"),
                R.drawable.ic_my_stuff_search_history_empty_small,
                mapUrls,
                searches.size(), false);
    }

    /**
     * A one-method transform from U to T, used by map().
     */
    public interface Mapper<T, U> {
        T map(U obj);
    }

    /**
     * Applies the mapper to each element in order, so the result has the same size and order as
     * the input.
     */
    public static <T, U> List<T> map(List<U> objects, Mapper<T, U> mapper) {
        List<T> result = new ArrayList<>();
        for (U obj : objects) {
            result.add(mapper.map(obj));
        }
        return result;
    }

    /**
     * Adds up each marker's pin count rather than counting markers, so two markers with counts 3
     * and 4 give 7. A null collection gives 0.
     */
    public static int getClusterSize(Collection<ListingMarkerItem> lms) {
        int size = 0;
        if(lms != null) {
            for (ListingMarkerItem lm : lms) {
                size += lm.getPin().count;
            }
        }
        return size;
    }

    /**
     * 0 to 499 print exactly, 500 to 999 print "500+", and 1000 and above print whole thousands,
     * truncated, plus "k+": 2750 gives "2k+". Negative numbers print as they are.
     */
    public static String makeClusterText(int number) {
        String result = "";
        if (number >= 500 && number < 1000) {
            result = "500+";
        } else if (number >= 1000) {
            result = String.valueOf(number/1000) + "k+";
        } else {
            result = String.valueOf(number);
        }
        return result;
    }

    public static boolean isStringInteger(String s) {
        // Integer.parseInt throws NumberFormatException for null, empty, non-numeric and
        // out-of-range text, so "3000000000" gives false while "-12" gives true.
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * A two-type matching predicate used by contains() and find(); it is unrelated to
     * java.util.Comparator.
     */
    public interface Comparator<T, U> {
        public boolean compare(T a, U b);
    }

    /**
     * Null-safe equality: two nulls are equal, one null is unequal, and otherwise a.equals(b)
     * decides.
     */
    public static boolean areSame(Object a, Object b) {
        if (a == null && b == null) return true;
        if (a != null && b == null) return false;
        if (a == null && b != null) return false;
        return a.equals(b);
    }

    public static boolean areLookupItemsDifferent(LookupItem a, LookupItem b) {
        // This means they're still both logically the same.
        if (a == null && b != null && "0".equals(b.ID)) return false;
        if (b == null && a != null && "0".equals(a.ID)) return false;
        return areDifferent(a, b);
    }

    public static boolean areLookupIDsDifferent(LookupItem a, LookupItem b) {
        // This means they're still both logically the same.
        if (a == null && b == null) return false;
        if (a == null && "0".equals(b.ID)) return false;
        if (b == null && "0".equals(a.ID)) return false;
        return !a.Lookup.Id.equals(b.Lookup.Id);
    }

    public static boolean areDifferent(Object a, Object b) {
        return !areSame(a, b);
    }

    public static CREAPreference.MODE getAppMode(Context c) {
        return CREAPreference.getInstance(c).getMode();
    }

    public static int getAppModeInt(Context c) {
        // Residential gives 1 and commercial gives 2, matching the propertyTypeGroupID set in
        // getDefaultSearchFilter.
        return getAppMode(c) == CREAPreference.MODE.RESIDENTIAL ? 1 : 2;
    }

    public static String getAppModeStr(Context c) {
        return String.valueOf(getAppModeInt(c));
    }

    public static int getIndexOfLookupInLookupList(ArrayList<LookupItem> lookupList, LookupItem lookup) {
        // indexOf uses LookupItem.equals; an item that is not found maps to index 0, the first
        // entry, instead of -1.
        int index = lookupList.indexOf(lookup);
        if(index < 0) index = 0;
        return index;
    }

    public static <T, U> boolean contains(List<T> objects, U other, Comparator<T, U> comparator) {
        // Linear scan that stops at the first element the comparator accepts.
        for (T obj : objects) {
            if (comparator.compare(obj, other)) return true;
        }
        return false;
    }

    public static <T, U> T find(List<T> objects, U other, Comparator<T, U> comparator) {
        // Returns the first accepted element, or null when none matches; a matched null element
        // also returns null.
        for (T obj : objects) {
            if (comparator.compare(obj, other)) return obj;
        }
        return null;
    }

    public static boolean clusterContainsFavourite(Context c, Cluster<ListingMarkerItem> cl) {
        // A null or empty cluster gives false; otherwise the scan stops at the first marker that
        // reports a favourite.
        if(cl == null || cl.getItems() == null || cl.getItems().size() <= 0) return false;
        for(ListingMarkerItem lm : cl.getItems()) {
            if(lm.containsFavourite(c)) return true;
        }
        return false;
    }

    public static void setRequiredFieldEdtText(EditText view, String resourceId, boolean isRequired, Context context){
        String resText = getStringByResourceID(context, resourceId);
        // A required field gets "*" after its localized hint, e.g. "Email*".
        view.setHint(resText + (isRequired ? "*" : ""));
    }

    public static void setRequiredFieldTextView(TextView textView, String resourceId, boolean isRequired, Context context){
        String resText = getStringByResourceID(context, resourceId);
        // Same required marker, set as the visible text instead of the hint.
        textView.setText(resText + (isRequired ? "*" : ""));

    }

    public static void openWebPage(Context context, String url) {
        if (url == null) return;
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // The intent is started only when some activity resolves it, so a URL no app can handle is
        // silently ignored rather than throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static int getActiveLiveStreamImageResource(Context context) {
        // Language 0 picks the English drawable; any other stored value picks the French one.
        return (CREAPreference.getInstance(context).getDefaultLanguage() == 0)
                ? R.drawable.ic_stream_active_en : R.drawable.ic_stream_active_fr;
    }
}
