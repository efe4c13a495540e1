/*
 * Persists and reloads the app's local data through ORMLite: reference resources and lookup
 * tables, saved realtors with their organizations and contact details, listings, searches, and the
 * current or guest consumer with its user profile. Methods that touch the database fetch the
 * shared DatabaseHelper from OpenHelperManager, request each DAO from it by a numeric index and
 * assign it to a variable typed for the entity expected there. Saves share one shape: plain lists
 * are copied into foreign collections, the parent row is written with createOrUpdate, then each
 * child gets the parent as back-reference and is written, and often the parent is updated again at
 * the end. Reads reverse this: reconstruct copies loaded foreign collections back into plain
 * lists, and a user's listings come from a user-to-listing link table kept by link, unlink and
 * findLinks. Most failures are caught and turned into false, null, -1 or an empty list.
 */
package ca.solredor.creaservice.core.Database;

import android.content.Context;
import android.util.Log;

import ca.solredor.creaservice.core.model.Address;
import ca.solredor.creaservice.core.model.Building;
import ca.solredor.creaservice.core.model.Email;
import ca.solredor.creaservice.core.model.Land;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.creaservice.core.model.Phone;
import ca.solredor.creaservice.core.model.Photo;
import ca.solredor.creaservice.core.model.Property;
import ca.solredor.creaservice.core.model.Website;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.database.Language;
import ca.solredor.creaservice.core.model.database.LocationParameters;
import ca.solredor.creaservice.core.model.database.Lookup;
import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.database.RealtorContact;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.creaservice.core.model.social.AccountStatus;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.FavouriteBackUp;
import ca.solredor.creaservice.core.model.social.LoginProviderType;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.model.social.Realtor;
import ca.solredor.creaservice.core.model.social.RealtorBackUp;
import ca.solredor.creaservice.core.model.social.SearchBackUp;
import ca.solredor.creaservice.core.model.social.TermsOfUse;
import ca.solredor.creaservice.core.model.social.User;
import ca.solredor.creaservice.core.model.social.UserListing;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Apart from the constructor and mContext, every member is static and takes a Context, fetching
 * the shared helper through OpenHelperManager on each call rather than using the instance the
 * constructor builds.
 */
public class DatabaseUtils extends DatabaseHelper {

    private static final String TAG = "DatabaseUtils";
    /**
     * Set by the constructor; the static methods below receive their Context as a parameter
     * instead of reading this field.
     */
    private Context mContext;

    /**
     * Hands the context to DatabaseHelper's constructor and keeps it in mContext.
     */
    public DatabaseUtils(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Clears the resource table and creates an entry for each resource.
     *
     * @param listOfResources
     * @return
     */
    static boolean StoreResources(Context context, List<Resource> listOfResources) {
        try {
            // Fetches the shared ORMLite helper; the table is emptied before any insert, so on
            // success it holds just the supplied resources.
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Resource, Long> localDao = db.getDao(0);

            // Ensures a clean slate
            TableUtils.clearTable(db.getConnectionSource(), Resource.class);

            // Creates all resources
            for (Resource r : listOfResources) {
                // create always issues an insert; if one insert throws SQLException, the rows
                // already written stay in the freshly cleared table and the method returns false.
                localDao.create(r);

            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Column name matched against the requested id in getResourceById.
     */
    private static final String RESOURCE_ID = "Id";

    /**
     * @param id - resource Id
     * @return the resource with the correct ID
     */
    static Resource getResourceById(Context context, String id) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Resource, Long> localDao = db.getDao(0);
            QueryBuilder<Resource, Long> queryBuilder = localDao.queryBuilder();
            // Matches the Id column against the string id; any exception, not only SQLException,
            // is caught below and yields null.
            queryBuilder.where().eq(RESOURCE_ID, id);
            PreparedQuery<Resource> preparedQuery = queryBuilder.prepare();
            List<Resource> resources = localDao.query(preparedQuery);
            // If several rows share the id, the first row the query returns wins; no rows gives
            // null.
            if (resources != null && resources.size() > 0)
                return resources.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * clears the table when a request to refresh all submitted
     */
    static void DeleteAllResources(Context context) {
        try {
            // Empties the Resource table outright; a failure is only printed and the caller gets
            // no signal either way.
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            // Ensures a clean slate
            TableUtils.clearTable(db.getConnectionSource(), Resource.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes ALL lookups and Lookup Items from the DB, in preparation for a repopulation
     * on a data Refresh
     *
     * @param context
     */
    static void DeleteLookupsAndItems(Context context) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            // Ensures a clean slate
            TableUtils.clearTable(db.getConnectionSource(), Lookup.class);
            // Items are cleared along with lookups, so no LookupItem row is left referring to a
            // Lookup that was removed.
            TableUtils.clearTable(db.getConnectionSource(), LookupItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * deletes all Lookups and Lookup Entries and then recreates them based on the list provided
     *
     * @param context
     * @param listOfLookups - list of Lookups and their associated Lookup Items
     * @return
     */
    static boolean StoreLookups(Context context, List<Lookup> listOfLookups) {
        // A null list returns false before anything is cleared, leaving existing lookups in place;
        // an empty list clears both tables and returns true.
        if (listOfLookups == null)
            return false;
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            // The two DAOs are typed here for Lookup and LookupItem; both tables are cleared
            // before the rebuild that follows.
            Dao<Lookup, Long> lookupDao = db.getDao(1);
            Dao<LookupItem, Long> lookupItemDao = db.getDao(2);
            // Ensures a clean slate
            TableUtils.clearTable(db.getConnectionSource(), Lookup.class);
            TableUtils.clearTable(db.getConnectionSource(), LookupItem.class);

            // Recreating db entries
            for (Lookup lookup : listOfLookups) { //LL - Fetches each lookup from the list
                // The foreign collection is created only when absent, so an object that already
                // carries one keeps its entries and the plain Item list is appended to them.
                if (lookup.ItemCollection == null) {
                    lookup.ItemCollection = lookupDao.getEmptyForeignCollection("ItemCollection");
                }
                for (LookupItem li : lookup.Item) { //LL - Fetches each associated lookupItem from the item list to associated lookup object
                    lookup.ItemCollection.add(li); //LL - Assigns each lookupItem to the real collection to keepp the db relationships (Foreign collection)
                }
                // The parent row is written before its items so that each item created below can
                // reference a Lookup that already has a row.
                lookupDao.create(lookup);

                // Walks the foreign collection rather than the plain list, so entries already
                // present in a reused collection are inserted too; each item gets its
                // back-reference and has its Value passed through CreaServiceUtils.numberFix
                // before create.
                for (LookupItem item : lookup.ItemCollection) {
                    item.Lookup = lookup;
                    item.Value = CreaServiceUtils.numberFix(item.Value);
                    lookupItemDao.create(item);
                }
            }
            return true;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * returns a list of all Lookups currently stored in the Database
     *
     * @param context
     * @return
     */
    static List<Lookup> getAllLookups(Context context) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            // Returns every Lookup row; any exception is printed and turned into an empty list
            // rather than null, so callers can iterate the result directly.
            return db.getDao(1).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Column name for the lookup's type, matched by getLookupByType.
     */
    private static final String TYPE_ID = "Type";

    /**
     * @param type - name of the type of lookup stored in database
     * @return the lookup with the correct type ID
     */
    static Lookup getLookupByType(Context context, String type) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Lookup, Long> localDao = db.getDao(1);
            QueryBuilder<Lookup, Long> queryBuilder = localDao.queryBuilder();
            // Filters on the Type column; when several lookups share a type the first row returned
            // is used, and no match or an error gives null.
            queryBuilder.where().eq(TYPE_ID, type);
            PreparedQuery<Lookup> preparedQuery = queryBuilder.prepare();
            List<Lookup> lookupList = localDao.query(preparedQuery);
            if (lookupList != null && lookupList.size() > 0)
                return lookupList.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Column name matched by getLookupById; same text as RESOURCE_ID but applied to the Lookup
     * table.
     */
    private static final String LOOKUP_ID = "Id";

    /**
     * @param id - lookup Id
     * @return the lookup with the correct ID
     */
    public static Lookup getLookupById(Context context, String id) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Lookup, Long> localDao = db.getDao(1);
            QueryBuilder<Lookup, Long> queryBuilder = localDao.queryBuilder();
            // Same lookup-by-column pattern as getResourceById, run against the Lookup DAO and
            // callable from outside the package.
            queryBuilder.where().eq(LOOKUP_ID, id);
            PreparedQuery<Lookup> preparedQuery = queryBuilder.prepare();
            List<Lookup> lookups = localDao.query(preparedQuery);
            if (lookups != null && lookups.size() > 0)
                return lookups.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the local contact id for the realtor as saved on the device and enables updating that contact
     *
     * @param realtorId - unique ID associated with the realtor
     * @return RawContactId for the realtor thats the id needed to update individual contacts
     */
    public static int getContactId(Context context, String realtorId) {
        try {
            DatabaseHelper localDb = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<RealtorContact, Long> localDao = localDb.getDao(3);
            QueryBuilder<RealtorContact, Long> queryBuilder = localDao.queryBuilder();
            // Matches the realtor id against the IndividualId column filled in by storeContactId.
            queryBuilder.where().eq("IndividualId", realtorId);
            PreparedQuery<RealtorContact> preparedQuery = queryBuilder.prepare();
            List<RealtorContact> realtorDetails = localDao.query(preparedQuery);
            // The stored RawContactId is a string and is parsed here; -1 is returned when no row
            // matches or a SQLException occurs, so callers must treat -1 as absent. Only
            // SQLException is caught, so a stored value that is not a decimal integer lets
            // NumberFormatException reach the caller.
            if (realtorDetails != null && realtorDetails.size() > 0)
                return Integer.parseInt(realtorDetails.get(0).RawContactId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * after saving a new contact on the device we save the details used to find it again to easily update
     *
     * @param realtorId    - unique individual id
     * @param RawContactId - the rawContactId of the contact saved on the device assigned by android
     * @return true if created otherwise false
     */
    public static boolean storeContactId(Context context, String realtorId, String RawContactId) {
        try {
            DatabaseHelper localDb = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<RealtorContact, Long> localDao = localDb.getDao(3);
            RealtorContact newContact = new RealtorContact();
            // Builds a fresh RealtorContact pairing the two ids and inserts it with create, which
            // issues an insert rather than updating an existing row.
            newContact.RawContactId = RawContactId;
            newContact.IndividualId = realtorId;
            localDao.create(newContact);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * removes the stored contact details of a realtor
     *
     * @param realtorId - unique individual id
     * @return false if a database error occurred otherwise true
     */
    public static boolean removeContactId(Context context, String realtorId) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<RealtorContact, Long> localDao = db.getDao(3);
            RealtorContact contact = new RealtorContact();
            contact.IndividualId = realtorId;
            // Dao.delete(T) matches rows by the entity's id field, and only IndividualId is filled
            // in on this object, so which row is removed depends on that field being the id.
            int result = localDao.delete(contact);
            // A count other than one is only logged; the method still returns true, so false means
            // solely that a SQLException was thrown.
            if (result != 1) {
                Log.e(TAG, "deleteListing - Error Deleting Search Filters");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * receives an Individual and saves it, along with all its fields, to the database.
     *
     * @param individual - the individual to be updated.
     * @return boolean - sending back a boolean based on whether the process worked (true or false)
     */
    public static boolean StoreIndividual(Context context, Individual individual) {
        // A null individual returns false without touching the database.
        if (individual == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Individual, Long> individualDao = db.getDao(4);
            Dao<Language, Long> languageDao = db.getDao(5);
            Dao<Phone, Long> phoneDao = db.getDao(7);
            Dao<Website, Long> websiteDao = db.getDao(8);
            Dao<Email, Long> emailDao = db.getDao(9);

            // LanguagesCollection is created only when missing, whereas the phone, website and
            // email collections below are replaced each time; languages are therefore appended to
            // any collection the object already holds.
            if (individual.LanguagesCollection == null) {
                individual.LanguagesCollection = individualDao.getEmptyForeignCollection("LanguagesCollection");
            }
            // Each language string is wrapped in a new Language entity; for example a Languages
            // list of two strings yields two Language objects in the collection, each later given
            // this individual as parent and saved.
            if (individual.Languages != null && !individual.Languages.isEmpty()) {
                for (String s : individual.Languages) {
                    individual.LanguagesCollection.add(new Language(s));
                }
            }

            // Phones, websites and emails are copied into fresh foreign collections only when the
            // plain list has entries; with a null or empty list the existing collection field is
            // left as it is and no child rows are written for it.
            if (individual.Phones != null && !individual.Phones.isEmpty()) {
                individual.PhoneCollection = individualDao.getEmptyForeignCollection("PhoneCollection");
                for (Phone phone : individual.Phones) {
                    individual.PhoneCollection.add(phone);
                }
            }

            if (individual.Websites != null && !individual.Websites.isEmpty()) {
                individual.WebsiteCollection = individualDao.getEmptyForeignCollection("WebsiteCollection");
                for (Website website : individual.Websites) {
                    individual.WebsiteCollection.add(website);
                }
            }

            if (individual.Emails != null && !individual.Emails.isEmpty()) {
                individual.EmailCollection = individualDao.getEmptyForeignCollection("EmailCollection");
                for (Email email : individual.Emails) {
                    individual.EmailCollection.add(email);
                }
            }
            // The individual row is written before any child so that each child saved below
            // references an individual that already has a row.
            individualDao.createOrUpdate(individual);

            // Repeats the non-empty check from above so child rows are written only for lists that
            // were copied into a collection; each Language gets its back-reference before
            // createOrUpdate.
            if (individual.Languages != null && !individual.Languages.isEmpty()) {
                for (Language language : individual.LanguagesCollection) {
                    language.Individual = individual;
                    languageDao.createOrUpdate(language);
                }
            }

            // The organization goes through StoreOrganization, which writes its own phones,
            // websites, emails and address; its boolean result is not checked, so this method can
            // still return true if that save failed.
            if (individual.Organization != null) {
                StoreOrganization(context, individual.Organization);
            }

            // Phones are taken from PhoneCollection, while the website and email loops below walk
            // the plain Websites and Emails lists.
            if (individual.Phones != null && !individual.Phones.isEmpty()) {
                for (Phone phone : individual.PhoneCollection) {
                    phone.individual = individual;
                    phoneDao.createOrUpdate(phone);
                }
            }

            if (individual.Websites != null && !individual.Websites.isEmpty()) {
                for (Website website : individual.Websites) {
                    website.individual = individual;
                    websiteDao.createOrUpdate(website);
                }
            }

            if (individual.Emails != null && !individual.Emails.isEmpty()) {
                for (Email email : individual.Emails) {
                    email.individual = individual;
                    emailDao.createOrUpdate(email);
                }
            }
            // true means every write here completed without SQLException; only SQLException is
            // caught, so other runtime exceptions propagate to the caller.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param context
     * @return returns a list of all realtors stored in the Individual table
     */
    public
    static List<Individual> getAllMyRealtors(Context context) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            // Returns all Individual rows; errors become an empty list.
            return helper.getDao(4).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * attempts to retrieve realtor by their individualID
     *
     * @param context
     * @param realtorId
     * @return
     */
    public static Individual getRealtorById(Context context, String realtorId) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Individual, Long> localDao = db.getDao(4);
            QueryBuilder<Individual, Long> queryBuilder = localDao.queryBuilder();
            // Filters on the IndividualID column of the Individual table; the first match is
            // returned, otherwise null.
            queryBuilder.where().eq("IndividualID", realtorId);
            PreparedQuery<Individual> preparedQuery = queryBuilder.prepare();
            List<Individual> realtors = localDao.query(preparedQuery);
            if (realtors != null && realtors.size() > 0)
                return realtors.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isInMyRealtor(Context context, String realtorId) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Individual, String> localDao = db.getDao(4);
            // idExists checks the primary key, so this answers true only when realtorId equals an
            // Individual's id value; a SQLException yields false.
            return localDao.idExists(realtorId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    static boolean deleteRealtorById(Context context, String realtorId) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Individual, Long> individualDao = db.getDao(4);
            Dao<Language, Long> languageDao = db.getDao(5);
            Dao<Phone, Long> phoneDao = db.getDao(7);
            Dao<Website, Long> websiteDao = db.getDao(8);
            Dao<Email, Long> emailDao = db.getDao(9);

            // Loads the stored individual first, so the child collections deleted below are the
            // ones attached to the row in the database rather than any in-memory copy.
            QueryBuilder<Individual, Long> queryBuilder = individualDao.queryBuilder();
            queryBuilder.where().eq("IndividualID", realtorId);
            PreparedQuery<Individual> preparedQuery = queryBuilder.prepare();
            List<Individual> realtors = individualDao.query(preparedQuery);
            if (realtors != null && realtors.size() > 0) {
                Individual realtor = realtors.get(0);

                // Removing relationships
                if (realtor.LanguagesCollection != null) {
                    // Children are deleted before the individual, and each collection is skipped
                    // when null; the individual's organization is not touched here.
                    for (Language language : realtor.LanguagesCollection) {
                        languageDao.delete(language);
                    }
                }

                if (realtor.PhoneCollection != null) {
                    for (Phone phone : realtor.PhoneCollection) {
                        phoneDao.delete(phone);
                    }
                }

                if (realtor.WebsiteCollection != null) {
                    for (Website website : realtor.WebsiteCollection) {
                        websiteDao.delete(website);
                    }
                }

                if (realtor.EmailCollection != null) {
                    for (Email email : realtor.EmailCollection) {
                        emailDao.delete(email);
                    }
                }

                // Returns true once the individual row delete has run; per-row delete counts are
                // not checked. No match or a SQLException returns false.
                individualDao.delete(realtor);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves the organization, along with all its contents, to the database.
     *
     * @param organization - Organization to save into the database
     * @return boolean - Containing true or false if the process worked
     */
    static boolean StoreOrganization(Context context, Organization organization) {
        // A null organization returns false with no writes.
        if (organization == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Organization, Long> organizationDao = db.getDao(6);
            Dao<Phone, Long> phoneDao = db.getDao(7);
            Dao<Website, Long> websiteDao = db.getDao(8);
            Dao<Email, Long> emailDao = db.getDao(9);

            // Same two-phase pattern as StoreIndividual: plain lists go into fresh foreign
            // collections, the organization row is written, then each child is given the
            // organization as parent and saved.
            if (organization.Phones != null && !organization.Phones.isEmpty()) {
                organization.PhoneCollection = organizationDao.getEmptyForeignCollection("PhoneCollection");
                for (Phone phone : organization.Phones) {
                    organization.PhoneCollection.add(phone);
                }
            }

            if (organization.Websites != null && !organization.Websites.isEmpty()) {
                organization.WebsiteCollection = organizationDao.getEmptyForeignCollection("WebsiteCollection");
                for (Website website : organization.Websites) {
                    organization.WebsiteCollection.add(website);
                }
            }

            if (organization.Emails != null && !organization.Emails.isEmpty()) {
                organization.EmailCollection = organizationDao.getEmptyForeignCollection("EmailCollection");
                for (Email email : organization.Emails) {
                    organization.EmailCollection.add(email);
                }
            }

            // Writing the organization before its children gives each child an existing parent row
            // to reference.
            organizationDao.createOrUpdate(organization);


            // Child rows are written only for lists that were non-empty above; null or empty lists
            // leave any existing child rows untouched.
            if (organization.Phones != null && !organization.Phones.isEmpty()) {
                for (Phone phone : organization.PhoneCollection) {
                    phone.organization = organization;
                    phoneDao.createOrUpdate(phone);
                }
            }

            if (organization.Websites != null && !organization.Websites.isEmpty()) {
                for (Website website : organization.Websites) {
                    website.organization = organization;
                    websiteDao.createOrUpdate(website);
                }
            }

            if (organization.Emails != null && !organization.Emails.isEmpty()) {
                for (Email email : organization.Emails) {
                    email.organization = organization;
                    emailDao.createOrUpdate(email);
                }
            }

            // The address is saved last and its result ignored, so a failed address write still
            // lets the method return true.
            if (organization.Address != null) {
                saveAddress(context, organization.Address);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the stored copy of an organization matched by OrganizationID, removing its phones,
     * websites and emails first; returns true when a row was found and deleted, false when the
     * argument is null or nothing matches.
     */
    private static boolean deleteOrganiztion(Context mContext, Organization organization) {
        if (organization == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
            Dao<Organization, Long> organizationDao = db.getDao(6);
            Dao<Phone, Long> phoneDao = db.getDao(7);
            Dao<Website, Long> websiteDao = db.getDao(8);
            Dao<Email, Long> emailDao = db.getDao(9);

            QueryBuilder<Organization, Long> queryBuilder = organizationDao.queryBuilder();
            // Matching on OrganizationID and deleting the loaded row means the children removed
            // are the ones attached in the database, not those on the argument.
            queryBuilder.where().eq("OrganizationID", organization.OrganizationID);
            PreparedQuery<Organization> preparedQuery = queryBuilder.prepare();
            List<Organization> organizations = organizationDao.query(preparedQuery);

            if (organizations != null && organizations.size() > 0) {
                Organization o = organizations.get(0);

                // Removing relationships
                if (o.PhoneCollection != null) {
                    for (Phone phone : o.PhoneCollection) {
                        phoneDao.delete(phone);
                    }
                }

                if (o.WebsiteCollection != null) {
                    for (Website website : o.WebsiteCollection) {
                        websiteDao.delete(website);
                    }
                }

                if (o.EmailCollection != null) {
                    for (Email email : o.EmailCollection) {
                        emailDao.delete(email);
                    }
                }

                organizationDao.delete(o);

                return true;
            }
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return true;
    }


    static List<Organization> getAllOrganizations(Context context) {
        try {
            DatabaseHelper help = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            return help.getDao(6).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static Organization getOrganizationbyOrganizationId(Context context, String organizationId) {
        // Loads every organization and scans them in memory; the first whose OrganizationID equals
        // the argument is returned, else null. A load failure gives an empty list and therefore
        // null here.
        List<Organization> organizations = getAllOrganizations(context);
        for (Organization organization : organizations) {
            if (organization.OrganizationID.equals(organizationId)) {
                return organization;
            }
        }
        return null;
    }

    static boolean saveAddress(Context context, Address address) {
        if (address == null)
            return false;
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Address, Long> addressDao = db.getDao(10);
            // createOrUpdate inserts when the address's id is not yet in the table and updates
            // otherwise; the boolean reports only whether a SQLException was thrown.
            addressDao.createOrUpdate(address);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * After a listing is deleted, its details are also deleted
     *
     * @param context listing
     * @return returns true if listing is successfully removed
     */
    static boolean deleteListing(Context context, Listing listing) {
        // A null listing returns false; otherwise related rows are removed before the listing
        // itself.
        if (listing == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);

            // Five DAOs, typed for the listing and its building, property, land and photos, are
            // taken from the helper.
            Dao<Listing, Long> listingDao = db.getDao(11);
            Dao<Building, Long> buildingDao = db.getDao(12);
            Dao<Property, Long> propertyDao = db.getDao(13);
            Dao<Land, Long> landDao = db.getDao(14);
            Dao<Photo, Long> photoDao = db.getDao(15);

            // Building Delete
            if (listing.Building != null) {
                // Each delete count other than one is logged and otherwise ignored, so the method
                // returns true whenever no SQLException occurs, even if some rows were already
                // gone.
                int result = buildingDao.delete(listing.Building);
                if (result != 1) {
                    Log.e(TAG, "deleteListing - Error Deleting Building");
                }
            }

            // Property Delete and delete of all photos attached to it
            if (listing.Property != null) {
                int result = propertyDao.delete(listing.Property);
                if (result != 1) {
                    Log.e(TAG, "deleteListing - Error Deleting Property");
                }

                // Photos are read from the in-memory Property passed in, so only photos present in
                // that object's Photo list are deleted.
                if (listing.Property.Photo != null) {
                    for (Photo photo : listing.Property.Photo) {
                        int photoResult = photoDao.delete(photo);
                        if (photoResult != 1) {
                            Log.e(TAG, "deleteListing - Error Deleting Photo");
                        }
                    }
                }
            }


            // Land Delete
            if (listing.Land != null) {
                int result = landDao.delete(listing.Land);
                if (result != 1) {
                    Log.e(TAG, "deleteListing - Error Deleting Land");
                }
            }

            // Finally, the listing is deleted
            int result = listingDao.delete(listing);
            if (result != 1) {
                Log.e(TAG, "deleteListing - Error Deleting Listing");
            }

            // true signals that no SQLException occurred, not that every row existed.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return false;
    }

    static List<Listing> getRecentlyViewedListings(Context context) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Listing, Long> listingDao = helper.getDao(11);
            QueryBuilder<Listing, Long> queryBuilder = listingDao.queryBuilder();
            // Returns listings flagged RecentlyViewed with no ordering applied; an exception
            // yields an empty list.
            queryBuilder.where().eq("RecentlyViewed", true);
            PreparedQuery<Listing> preparedQuery = queryBuilder.prepare();
            return listingDao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    static List<Listing> getFavoriteListings(Context context) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Listing, Long> listingDao = helper.getDao(11);
            QueryBuilder<Listing, Long> queryBuilder = listingDao.queryBuilder();
            // Same pattern as the recently viewed query, filtered on the Favorited flag.
            queryBuilder.where().eq("Favorited", true);
            PreparedQuery<Listing> preparedQuery = queryBuilder.prepare();
            return listingDao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    static List<Listing> getPropertyTourListings(Context context) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Listing, Long> listingDao = helper.getDao(11);
            QueryBuilder<Listing, Long> queryBuilder = listingDao.queryBuilder();
            // Requires both PropertyTour true and isDead false, so tour listings marked dead are
            // left out.
            queryBuilder.where().eq("PropertyTour", true).and().eq("isDead", false);
            PreparedQuery<Listing> preparedQuery = queryBuilder.prepare();
            return listingDao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    static long getRecentlyViewedListingCount(Context context) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Listing, Long> listingDao = helper.getDao(11);
            QueryBuilder<Listing, Long> queryBuilder = listingDao.queryBuilder();
            queryBuilder.where().eq("RecentlyViewed", true);

            // countOf runs a count using the where clause set above, so no rows are loaded; a
            // SQLException returns 0, the same as an empty result.
            return queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Listing getOldestRecentlyViewedListing(Context context) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Listing, Long> listingDao = helper.getDao(11);
            QueryBuilder<Listing, Long> queryBuilder = listingDao.queryBuilder();
            // Favorited listings are excluded, so a listing that is both recently viewed and
            // favorited is never picked as the oldest.
            queryBuilder.where().eq("RecentlyViewed", true).and().eq("Favorited", false);
            // Ascending DateViewed with a limit of one returns the earliest-viewed row; of
            // listings viewed three and five days ago, the five-day one is returned. No match or
            // an error gives null.
            queryBuilder.orderBy("DateViewed", true);
            queryBuilder.limit(1L);
            List<Listing> listings = listingDao.query(queryBuilder.prepare());
            if (listings != null && listings.size() > 0) {
                return listings.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<Listing> getAllOldRecentlyViewedListings(Context context, int days) {
        // The cutoff is the current time minus the given number of days; for days = 7 a listing
        // viewed eight days ago qualifies and one viewed six days ago does not. A negative value
        // moves the cutoff into the future.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        Date date = c.getTime();

        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Listing, Long> listingDao = helper.getDao(11);
            QueryBuilder<Listing, Long> queryBuilder = listingDao.queryBuilder();
            // lt makes the comparison strict, and favorited listings are excluded as in
            // getOldestRecentlyViewedListing.
            queryBuilder.where().eq("RecentlyViewed", true).and().eq("Favorited", false).and().lt("DateViewed", date);
            List<Listing> listings = listingDao.query(queryBuilder.prepare());
            // An empty result returns null rather than an empty list, as does a SQLException, so
            // callers must check for null.
            if (listings != null && listings.size() > 0) {
                return listings;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isFavoriteListing(Context context, String id) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Listing, Long> listingDao = helper.getDao(11);
            QueryBuilder<Listing, Long> queryBuilder = listingDao.queryBuilder();
            // Both conditions must hold: a row with this Id that is not flagged Favorited gives
            // false, as do a missing row and a SQLException.
            queryBuilder.where().eq("Favorited", true).and().eq("Id", id);
            PreparedQuery<Listing> preparedQuery = queryBuilder.prepare();
            List<Listing> listings = listingDao.query(preparedQuery);

            if (listings != null && listings.size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    private static boolean saveBuilding(Context context, Building building) {
        if (building == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Building, Long> buildingDao = db.getDao(12);
            // createOrUpdate reports whether it inserted or updated; the status is only logged and
            // the method returns true either way.
            Dao.CreateOrUpdateStatus buildingStatus = buildingDao.createOrUpdate(building);
            if (buildingStatus.isCreated())
                Log.d(TAG, "Building Entry Created");
            else
                Log.d(TAG, "Building Entry Updated");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean saveProperty(Context context, Property property) {
        if (property == null)
            return false;
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Property, Long> propertyDao = db.getDao(13);
            Dao<Photo, Long> photoDao = db.getDao(15);
            // The property row is written before its photos so each photo's property reference
            // points at an existing row.
            Dao.CreateOrUpdateStatus propertyStatus = propertyDao.createOrUpdate(property);
            if (propertyStatus.isCreated())
                Log.d(TAG, "Property Entry Created");
            else
                Log.d(TAG, "Property Entry Updated");

            // Each photo is given this property as parent and saved on its own; a null or empty
            // Photo list writes no photo rows.
            if (property.Photo != null && !property.Photo.isEmpty()) {
                for (Photo photo : property.Photo) {
                    photo.property = property;
                    Dao.CreateOrUpdateStatus photoStatus = photoDao.createOrUpdate(photo);
                    if (photoStatus.isCreated())
                        Log.d(TAG, "Photo Entry Created");
                    else
                        Log.d(TAG, "Photo Entry Updated");
                }
            }

            // The address is saved last and its result ignored; the outer catch of Exception turns
            // any other failure, not just SQLException, into false.
            if (property.Address != null) {
                saveAddress(context, property.Address);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean saveLand(Context context, Land land) {
        if (land == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Land, Long> listingDao = db.getDao(14);
            // Same create-or-update and logging as saveBuilding, against the land DAO.
            Dao.CreateOrUpdateStatus landStatus = listingDao.createOrUpdate(land);
            if (landStatus.isCreated())
                Log.d(TAG, "Land Entry Created");
            else
                Log.d(TAG, "Land Entry Updated");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Completely saves a listing with all details attached
     *
     * @param context - Context of the application
     * @param listing - listing to save in the DB
     * @return
     */
    public static boolean saveListing(Context context, Listing listing) {
        if (listing == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Listing, Long> listingDao = db.getDao(11);
            // The listing row is written first, then its building, property and land; the final
            // update rewrites the listing row from the in-memory object as it stands after the
            // child saves.
            listingDao.createOrUpdate(listing);
            // The child saves return booleans that are not checked, so a failed child save still
            // lets this method return true.
            if (listing.Building != null) {
                saveBuilding(context, listing.Building);
            }
            if (listing.Property != null) {
                saveProperty(context, listing.Property);
            }
            if (listing.Land != null) {
                saveLand(context, listing.Land);
            }
            listingDao.update(listing);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Besides SQLException, a NullPointerException during the save is also caught and
            // reported as false.
            e.printStackTrace();
        }

        return false;
    }

    public static boolean StoreSearch(Context context, Search search) {
        if (search == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Search, Long> searchDao = db.getDao(16);
            // create inserts a new row rather than updating, unlike the createOrUpdate used by
            // saveListing.
            searchDao.create(search);

            // Location parameters and filters are written after the search row, and the search is
            // then updated so its row is rewritten once its related objects have been saved.
            if (search.locationParameters != null) {
                saveLocationParameters(context, search.locationParameters);
            }
            if (search.searchFilter != null) {
                saveSearchFilters(context, search.searchFilter);
            }
            searchDao.update(search);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean saveLocationParameters(Context context, LocationParameters locationParameters) {
        DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<LocationParameters, Long> locationDao = db.getDao(17);
            // Inserts with create; the argument is not null-checked here, and the only caller
            // shown, StoreSearch, checks for null before calling.
            locationDao.create(locationParameters);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    static boolean saveSearchFilters(Context context, SearchFilter searchFilter) {
        DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<SearchFilter, Long> searchFilterDao = db.getDao(18);
            // createOrUpdate lets the same filter be saved repeatedly; the created or updated
            // status is only logged.
            Dao.CreateOrUpdateStatus status = searchFilterDao.createOrUpdate(searchFilter);
            if (status.isCreated()) {
                Log.d(TAG, "Search Filter Entry Created");
            } else {
                Log.d(TAG, "Search Filter Entry Updated");
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    static SearchFilter getSearchFilterById(Context context, int id) {
        DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<SearchFilter, Long> localDao = db.getDao(18);

            QueryBuilder<SearchFilter, Long> queryBuilder = localDao.queryBuilder();
            // The int id is matched against the Id column; the first match or null is returned.
            queryBuilder.where().eq("Id", id);
            PreparedQuery<SearchFilter> preparedQuery = queryBuilder.prepare();
            List<SearchFilter> filters = localDao.query(preparedQuery);

            if (filters != null && filters.size() > 0)
                return filters.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<Search> getAllSavedSearches(Context context) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Search, Long> localSearchDao = db.getDao(16);
            QueryBuilder<Search, Long> queryBuilder = localSearchDao.queryBuilder();
            // Returns searches flagged isSaved; an empty result and a SQLException both give an
            // empty list.
            queryBuilder.where().eq("isSaved", true);
            PreparedQuery<Search> query = queryBuilder.prepare();
            List<Search> searches = localSearchDao.query(query);
            if (searches != null && searches.size() > 0)
                return searches;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static List<Search> getAllSearchhistory(Context context) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Search, Long> localSearchDao = db.getDao(16);
            QueryBuilder<Search, Long> queryBuilder = localSearchDao.queryBuilder();
            // Same as getAllSavedSearches, but for searches flagged isHistory.
            queryBuilder.where().eq("isHistory", true);
            PreparedQuery<Search> query = queryBuilder.prepare();
            List<Search> searches = localSearchDao.query(query);
            if (searches != null && searches.size() > 0)
                return searches;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static boolean deleteSearch(Context context, Search search) {
        if (search == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Search, Long> searchDao = db.getDao(16);
            Dao<LocationParameters, Long> locationDao = db.getDao(17);
            Dao<SearchFilter, Long> filterDao = db.getDao(18);

            // Deletes the filter and location parameters before the search itself; count
            // mismatches are only logged and the result is true unless a SQLException occurs.
            if (search.searchFilter != null) {
                int filterResult = filterDao.delete(search.searchFilter);
                if (filterResult != 1) {
                    Log.e(TAG, "deleteListing - Error Deleting Search Filters");
                }
            }

            if (search.locationParameters != null) {
                int LocationsResult = locationDao.delete(search.locationParameters);
                if (LocationsResult != 1) {
                    Log.e(TAG, "deleteListing - Error Deleting Location");
                }
            }

            // Finally, the search is deleted
            int result = searchDao.delete(search);
            if (result != 1) {
                Log.e(TAG, "deleteListing - Error Deleting Search");
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param context
     * @return whether or not the deletion was successful
     */
    public static boolean deleteAllSearches(Context context) {
        DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<Search, Long> localDao = db.getDao(16);
            // Ensures a clean slate
            TableUtils.clearTable(db.getConnectionSource(), Search.class);
            // Only the Search table is cleared; LocationParameters and SearchFilter rows stay in
            // their tables. Any exception is caught without being printed and gives false.
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    private static List<Consumer> getAllConsumers(Context context) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Consumer, String> dao = db.getDao(19);
            // Loads every consumer and runs reconstruct on each, which fills plain lists from
            // foreign collections and reloads listings; any failure yields an empty list without
            // printing.
            return reconstruct(context, dao.queryForAll());
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

    public static Consumer getConsumerWithId(Context context, String id) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Consumer, String> dao = db.getDao(19);
            // queryForId returns null for an unknown id; reconstruct then throws on the null, and
            // the catch turns that, like any other failure, into a null result.
            Consumer consumer = dao.queryForId(id);
            return reconstruct(context, consumer);
        } catch (Exception e) {
        }
        return null;
    }

    public static Listing getListingWithId(Context context, String id) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Listing, String> dao = db.getDao(11);
            Listing listing = dao.queryForId(id);
            // The stored Property is replaced by a freshly loaded one whose Photo list is filled
            // from its photo collection. An unknown listing id leaves listing null, the resulting
            // exception is caught, and the method returns null.
            listing.Property = reconstructProperty(context, listing.Property);
            return listing;
        } catch (Exception e) {
        }
        return null;
    }


    public static Consumer getCurrentConsumer(Context context) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Consumer, String> dao = db.getDao(19);
            // Looks for the row whose current column is true; saveConsumer clears that flag on all
            // other rows whenever it saves a consumer marked current.
            List<Consumer> consumerList = dao.queryBuilder().where()
                    .eq("current", true).query();
            if (consumerList != null && !consumerList.isEmpty()) {
                // Default lists are filled in before reconstruct, so Favourites, Realtors and
                // Searches are non-null even when reconstruct finds nothing to copy.
                fillEmptyCollections(consumerList.get(0));
                return reconstruct(context, consumerList.get(0));
            } else {
                // With no current consumer, or after a SQLException, a new guest is created, saved
                // and returned instead, so this method does not return null.
                return createAndSaveGuest(context);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return createAndSaveGuest(context);
    }

    public static Consumer createAndSaveGuest(Context context) {
        Consumer guest = new Consumer();
        fillEmptyCollections(guest);
        // Marking the guest current makes saveConsumer clear the current flag on every other
        // stored consumer.
        guest.isCurrent = true;
        // One retry is made after requesting garbage collection; the guest object is returned
        // whether or not either save succeeded.
        if (!saveConsumer(context, guest)) {
            System.gc();
            saveConsumer(context, guest);
        }
        return guest;
    }

    private static void fillEmptyCollections(Consumer consumer) {
        // Gives the consumer a User and non-null Favourites, Realtors, Searches and Listings
        // lists; other lists such as Notes and phones are left as they are.
        if (consumer.user == null) {
            consumer.user = new User();
        }
        if (consumer.user.Favourites == null) {
            consumer.user.Favourites = new ArrayList<>();
        }
        if (consumer.user.Realtors == null) {
            consumer.user.Realtors = new ArrayList<>();
        }
        if (consumer.user.Searches == null) {
            consumer.user.Searches = new ArrayList<>();
        }
        if (consumer.user.Listings == null) {
            consumer.user.Listings = new ArrayList<>();
        }
    }

    public static void deleteAllConsumers(Context context) {
        // Each consumer is deleted through deleteConsumer, which also removes its login provider,
        // account status, terms and user rows.
        List<Consumer> consumers = getAllConsumers(context);
        for (Consumer c : consumers) {
            deleteConsumer(context, c);
        }
    }

    public static Consumer getOldGuest(Context context) {
        // Looks up the consumer stored under the fixed guest id; when present it goes through
        // reconstruct once more, otherwise a new guest is created and saved as current.
        Consumer guest = getOldConsumer(context, "CREA_GUEST");
        if (guest != null) {
            return reconstruct(context, guest);
        } else {
            return createAndSaveGuest(context);
        }
    }

    public static Consumer getOldConsumer(Context context, String id) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Consumer, String> dao = db.getDao(19);
            // idEq matches the primary key; the first match has its default lists filled and is
            // reconstructed, and no match or a SQLException gives null.
            List<Consumer> consumerList = dao.queryBuilder().where()
                    .idEq(id).query();
            if (consumerList != null && !consumerList.isEmpty()) {
                fillEmptyCollections(consumerList.get(0));
                return reconstruct(context, consumerList.get(0));
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static List<Consumer> reconstruct(Context context, List<Consumer> list) {
        // Reconstructs each consumer in place and returns the same list.
        for (Consumer consumer : list) {
            reconstruct(context, consumer);
        }
        return list;
    }

    private static Consumer reconstruct(Context context, Consumer consumer) {
        // Consumers without a User are returned unchanged.
        if (consumer.user != null) {
            reconstruct(context, consumer.user);
        }
        return consumer;
    }

    private static void reconstruct(Context context, User user) {
        // Each plain list is replaced from its foreign collection only when the collection has
        // entries; an empty or null collection leaves the existing list, such as the empty ones
        // set by fillEmptyCollections, in place.
        if (user.phonesCollection != null && !user.phonesCollection.isEmpty()) {
            user.phones = new ArrayList<>(user.phonesCollection);
        }
        if (user.NotesCollection != null && !user.NotesCollection.isEmpty()) {
            user.Notes = new ArrayList<>(user.NotesCollection);
        }
        if (user.FavouritesCollection != null && !user.FavouritesCollection.isEmpty()) {
            user.Favourites = new ArrayList<>(user.FavouritesCollection);
        }
        if (user.RealtorsCollection != null && !user.RealtorsCollection.isEmpty()) {
            user.Realtors = new ArrayList<>(user.RealtorsCollection);
        }
        if (user.SearchesCollection != null && !user.SearchesCollection.isEmpty()) {
            user.Searches = new ArrayList<>(user.SearchesCollection);
        }
        if (user.guestBackUpFavouritesCollection != null && !user.guestBackUpFavouritesCollection.isEmpty()) {
            user.guestBackUpFavourites = new ArrayList<>(user.guestBackUpFavouritesCollection);
        }
        if (user.guestBackUpSearchesCollection != null && !user.guestBackUpSearchesCollection.isEmpty()) {
            user.guestBackUpSearches = new ArrayList<>(user.guestBackUpSearchesCollection);
        }
        if (user.guestBackUpRealtorsCollection != null && !user.guestBackUpRealtorsCollection.isEmpty()) {
            user.guestBackUpRealtors = new ArrayList<>(user.guestBackUpRealtorsCollection);
        }
        // Listings are always reloaded through the user-to-listing links, replacing whatever list
        // the user held.
        user.Listings = findListingsForUser(context, user);
    }

    private static Property reconstructProperty(Context context, Property oldProp) {
        Property newProp = null;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Property, Integer> dao = db.getDao(13);

            // Reloads the property by its Id; if that query throws, including when oldProp is
            // null, the original argument is returned unchanged.
            newProp = dao.queryBuilder().where().idEq(oldProp.Id).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return oldProp;
        }

        // copies the stored photos into the plain photo list
        try {
            // If no row was found newProp is null, the access here throws, the catch prints it and
            // the method returns null.
            if (newProp.Photo == null) {
                newProp.Photo = new ArrayList<>();
            }

            // Photos from the collection are appended to any list the loaded property already has.
            for (Photo photo : newProp.PhotoCollection) {
                newProp.Photo.add(photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newProp;
    }

    public static boolean deleteConsumerWithId(Context context, String id) {
        try {
            // Loads the consumer with its user reconstructed so deleteConsumer can reach its
            // related rows; an unknown id gives a null consumer and therefore false.
            return deleteConsumer(context, getConsumerWithId(context, id));
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean saveConsumer(Context context, Consumer consumer) {
        if (consumer == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Consumer, String> dao = db.getDao(19);

            // Saving a consumer marked current first sets current to false on every row whose id
            // differs from this consumer's id, so after the write below this is the only row left
            // flagged current.
            if (consumer.isCurrent) {
                UpdateBuilder<Consumer, String> updateBuilder = dao.updateBuilder();
                updateBuilder.updateColumnValue("current", false).where().not().idEq(consumer.gigyaUID);
                updateBuilder.update();
            }

            // The consumer row is written before its provider, status, terms and user, and updated
            // again at the end so its row reflects the objects after those saves.
            dao.createOrUpdate(consumer);

            if (consumer.LoginProviderType != null) {
                // The results of these four saves are not checked; only an exception thrown inside
                // this method makes it return false.
                saveLoginProvider(context, consumer.LoginProviderType);
            }

            if (consumer.AccountStatus != null) {
                saveAccountStatus(context, consumer.AccountStatus);
            }

            if (consumer.TermsOfUse != null) {
                saveTermsOfUse(context, consumer.TermsOfUse);
            }

            if (consumer.user != null) {
                saveUser(context, consumer.user);
            }

            dao.update(consumer);
            return true;
        } catch (Exception e) {
            // Any exception, not just SQLException, is printed and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean deleteConsumer(Context context, Consumer consumer) {
        if (consumer == null) {
            return false;
        }

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Consumer, String> consumerDao = db.getDao(19);

            // The consumer row is removed first, then its related objects; their delete results
            // are ignored, so true means no SQLException occurred.
            consumerDao.delete(consumer);

            if (consumer.LoginProviderType != null) {
                deleteLoginProvider(context, consumer.LoginProviderType);
            }

            if (consumer.AccountStatus != null) {
                deleteAccountStatus(context, consumer.AccountStatus);
            }

            if (consumer.TermsOfUse != null) {
                deleteTermsOfUse(context, consumer.TermsOfUse);
            }

            if (consumer.user != null) {
                deleteUser(context, consumer.user);
            }
            return true;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean saveLoginProvider(Context context, LoginProviderType loginProviderType) {
        if (loginProviderType == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<LoginProviderType, String> dao = db.getDao(20);
            // Inserts or updates by the object's id; the boolean reports only whether a
            // SQLException occurred.
            dao.createOrUpdate(loginProviderType);
            return true;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean deleteLoginProvider(Context context, LoginProviderType loginProviderType) {
        if (loginProviderType == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<LoginProviderType, String> dao = db.getDao(20);
            // true only when exactly one row was deleted; zero rows, as for an object never
            // stored, gives false.
            return 1 == dao.delete(loginProviderType);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean saveAccountStatus(Context context, AccountStatus accountStatus) {
        if (accountStatus == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<AccountStatus, String> dao = db.getDao(21);
            dao.createOrUpdate(accountStatus);
            return true;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean deleteAccountStatus(Context context, AccountStatus accountStatus) {
        if (accountStatus == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<AccountStatus, String> dao = db.getDao(21);
            // Same exactly-one-row rule as deleteLoginProvider, applied to the account status
            // table.
            return 1 == dao.delete(accountStatus);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean saveTermsOfUse(Context context, TermsOfUse termsOfUse) {
        if (termsOfUse == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<TermsOfUse, String> dao = db.getDao(22);
            dao.createOrUpdate(termsOfUse);
            return true;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean deleteTermsOfUse(Context context, TermsOfUse termsOfUse) {
        if (termsOfUse == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<TermsOfUse, String> dao = db.getDao(22);
            return 1 == dao.delete(termsOfUse);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Writes a User with its child data in a fixed order: child tables are emptied and collections
     * rebuilt from the plain lists, the user row is written, the user-to-listing links are
     * reconciled, children are saved with their back-references, then the single settings objects,
     * and the user row is updated last.
     */
    private static boolean saveUser(Context context, User user) {
        if (user == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<User, Integer> dao = db.getDao(23);
            Dao<Favourite, Integer> favouriteDao = db.getDao(27);
            Dao<FavouriteBackUp, Integer> favouriteBackUpDao = db.getDao(35);
            Dao<Note, Integer> noteDao = db.getDao(28);
            Dao<Realtor, Integer> realtorDao = db.getDao(30);
            Dao<RealtorBackUp, Integer> realtorBackUpDao = db.getDao(37);
            Dao<ca.solredor.creaservice.core.model.social.Search, Integer> searchDao = db.getDao(33);
            Dao<SearchBackUp, Integer> searchBackUpDao = db.getDao(36);
            Dao<ca.solredor.creaservice.core.model.social.Phone, Integer> phoneDao = db.getDao(34);
            // The six settings DAOs are raw types, each used only to createOrUpdate one object
            // held by the user.
            Dao calculatorDao = db.getDao(24);
            Dao comSearchDao = db.getDao(25);
            Dao comViewDao = db.getDao(26);
            Dao optInOutDao = db.getDao(29);
            Dao resSearchDao = db.getDao(31);
            Dao resViewDao = db.getDao(32);


            if (user.Listings != null && !user.Listings.isEmpty()) {
                // The listing list is passed through CreaServiceUtils.clearDuplicates before it is
                // compared against the stored links below.
                CreaServiceUtils.clearDuplicates(user.Listings);

            }


            // clearTable empties the whole Favourite table, rows of every user included, so after
            // this save it holds only the favourites written for this user further down. The same
            // clear-then-rebuild step repeats for backup favourites, notes, realtors, backup
            // realtors, searches, backup searches and phones.
            TableUtils.clearTable(db.getConnectionSource(), Favourite.class);
            if (user.Favourites != null && !user.Favourites.isEmpty()) {
                CreaServiceUtils.clearDuplicates(user.Favourites);
                // A fresh foreign collection receives the plain list's entries; it is iterated
                // later, once the user row exists, to attach and save each favourite.
                user.FavouritesCollection = dao.getEmptyForeignCollection("FavouritesCollection");
                user.FavouritesCollection.addAll(user.Favourites);
            }

            TableUtils.clearTable(db.getConnectionSource(), FavouriteBackUp.class);
            if (user.guestBackUpFavourites != null && !user.guestBackUpFavourites.isEmpty()) {
                user.guestBackUpFavouritesCollection = dao.getEmptyForeignCollection("guestBackUpFavouritesCollection");
                user.guestBackUpFavouritesCollection.addAll(user.guestBackUpFavourites);
            }

            TableUtils.clearTable(db.getConnectionSource(), Note.class);
            if (user.Notes != null && !user.Notes.isEmpty()) {
                CreaServiceUtils.clearDuplicates(user.Notes);
                user.NotesCollection = dao.getEmptyForeignCollection("NotesCollection");
                user.NotesCollection.addAll(user.Notes);
            }

            TableUtils.clearTable(db.getConnectionSource(), Realtor.class);
            if (user.Realtors != null && !user.Realtors.isEmpty()) {
                CreaServiceUtils.clearDuplicates(user.Realtors);
                user.RealtorsCollection = dao.getEmptyForeignCollection("RealtorsCollection");
                user.RealtorsCollection.addAll(user.Realtors);
            }

            TableUtils.clearTable(db.getConnectionSource(), RealtorBackUp.class);
            if (user.guestBackUpRealtors != null && !user.guestBackUpRealtors.isEmpty()) {
                CreaServiceUtils.clearDuplicates(user.guestBackUpRealtors);
                user.guestBackUpRealtorsCollection = dao.getEmptyForeignCollection("guestBackUpRealtorsCollection");
                user.guestBackUpRealtorsCollection.addAll(user.guestBackUpRealtors);
            }

            TableUtils.clearTable(db.getConnectionSource(), ca.solredor.creaservice.core.model.social.Search.class);
            if (user.Searches != null && !user.Searches.isEmpty()) {
                CreaServiceUtils.clearDuplicates(user.Searches);
                user.SearchesCollection = dao.getEmptyForeignCollection("SearchesCollection");
                user.SearchesCollection.addAll(user.Searches);
            }

            TableUtils.clearTable(db.getConnectionSource(), SearchBackUp.class);
            if (user.guestBackUpSearches != null && !user.guestBackUpSearches.isEmpty()) {
                CreaServiceUtils.clearDuplicates(user.guestBackUpSearches);
                user.guestBackUpSearchesCollection = dao.getEmptyForeignCollection("guestBackUpSearchesCollection");
                user.guestBackUpSearchesCollection.addAll(user.guestBackUpSearches);
            }

            TableUtils.clearTable(db.getConnectionSource(), ca.solredor.creaservice.core.model.social.Phone.class);
            if (user.phones != null && !user.phones.isEmpty()) {
                user.phonesCollection = dao.getEmptyForeignCollection("phonesCollection");
                user.phonesCollection.addAll(user.phones);
            }


            // The user row must exist before links and children reference it; the update at the
            // end writes the user again after all children are saved.
            dao.createOrUpdate(user);


            // Links to listings no longer in user.Listings are removed first, with Listing
            // equality deciding membership. For example, stored links to A and B with Listings [B,
            // C] unlink A only.
            List<Listing> prevListings = findListingsForUser(context, user);
            for (Listing prevListing : prevListings) {
                if (!user.Listings.contains(prevListing)) {
                    unlink(context, user.id, prevListing.Id);
                }
            }

            if (user.Listings != null && !user.Listings.isEmpty()) {
                for (Listing l : user.Listings) {
                    // A listing flagged RecentlyViewed or PropertyTour is saved and linked, and
                    // link skips the insert when the pair is already linked. Any other listing is
                    // unlinked and deleted outright once no user links to it remain. Continuing
                    // the example, a recently viewed B stays linked, while C with neither flag is
                    // unlinked and deleted if that was its last link.
                    if (l.RecentlyViewed || l.PropertyTour) {
                        saveListing(context, l);
                        link(context, user, l);
                    } else {
                        unlink(context, user.id, l.Id);
                        List<User> users = findUsersForListing(context, l);
                        if (users == null || users.isEmpty()) {
                            deleteListing(context, l);
                        }
                    }
                }
            }


            // Children are written only after the user row exists, each with the user as
            // back-reference; lists that were null or empty built no collection above and write
            // nothing, leaving their tables empty from the clear.
            if (user.Favourites != null && !user.Favourites.isEmpty()) {
                for (Favourite favourite : user.FavouritesCollection) {
                    favourite.user = user;
                    favouriteDao.createOrUpdate(favourite);
                }
            }

            if (user.guestBackUpFavourites != null && !user.guestBackUpFavourites.isEmpty()) {
                for (FavouriteBackUp favouriteBackUp : user.guestBackUpFavouritesCollection) {
                    favouriteBackUp.user = user;
                    favouriteBackUpDao.createOrUpdate(favouriteBackUp);
                }
            }

            if (user.Notes != null && !user.Notes.isEmpty()) {
                for (Note note : user.NotesCollection) {
                    note.user = user;
                    noteDao.createOrUpdate(note);
                }
            }

            if (user.Realtors != null && !user.Realtors.isEmpty()) {
                for (Realtor realtor : user.RealtorsCollection) {
                    realtor.user = user;
                    realtorDao.createOrUpdate(realtor);
                }
            }

            if (user.guestBackUpRealtors != null && !user.guestBackUpRealtors.isEmpty()) {
                for (RealtorBackUp realtorBackUp : user.guestBackUpRealtorsCollection) {
                    realtorBackUp.user = user;
                    realtorBackUpDao.createOrUpdate(realtorBackUp);
                }
            }

            if (user.Searches != null && !user.Searches.isEmpty()) {
                for (ca.solredor.creaservice.core.model.social.Search s : user.SearchesCollection) {
                    s.user = user;
                    searchDao.createOrUpdate(s);
                }
            }

            if (user.guestBackUpSearches != null && !user.guestBackUpSearches.isEmpty()) {
                for (SearchBackUp searchBackUp : user.guestBackUpSearchesCollection) {
                    searchBackUp.user = user;
                    searchBackUpDao.createOrUpdate(searchBackUp);
                }
            }

            if (user.phones != null && !user.phones.isEmpty()) {
                for (ca.solredor.creaservice.core.model.social.Phone p : user.phonesCollection) {
                    p.user = user;
                    phoneDao.createOrUpdate(p);
                }
            }

            // The single settings objects are written with createOrUpdate through the raw DAOs;
            // their tables are not cleared beforehand and no back-reference is set here.
            if (user.Calculator != null) {
                calculatorDao.createOrUpdate(user.Calculator);
            }

            if (user.ComSearch != null) {
                comSearchDao.createOrUpdate(user.ComSearch);
            }

            if (user.ComView != null) {
                comViewDao.createOrUpdate(user.ComView);
            }

            if (user.OptInOut != null) {
                optInOutDao.createOrUpdate(user.OptInOut);
            }

            if (user.ResSearch != null) {
                resSearchDao.createOrUpdate(user.ResSearch);
            }

            if (user.ResView != null) {
                resViewDao.createOrUpdate(user.ResView);
            }

            // Only SQLException is caught; true means every write in this sequence completed.
            dao.update(user);
            return true;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static List<User> findUsersForListing(Context context, Listing listing) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<UserListing, Integer> userListingDao = db.getDao(38);
            // Finds every link row whose listing_id equals the listing's Id and collects the users
            // those rows reference; an error gives an empty list.
            List<UserListing> links = userListingDao.queryBuilder().where().eq("listing_id", listing.Id).query();
            List<User> users = new ArrayList<>();
            for (UserListing link : links) {
                users.add(link.user);
            }
            return users;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private static void unlink(Context context, int UserId, String ListingId) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<UserListing, Integer> userListingDao = db.getDao(38);
            // All link rows for this user and listing pair are deleted together; with none found
            // nothing is deleted, and errors are only printed.
            List<UserListing> links = findLinks(context, UserId, ListingId);
            userListingDao.delete(links);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void link(Context context, User user, Listing listing) {
        try {
            UserListing link = new UserListing(listing, user);
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<UserListing, Integer> userListingDao = db.getDao(38);
            // Existing links for the pair are looked up first so repeated calls do not add a
            // second link row for the same user and listing.
            List<UserListing> links = findLinks(context, user.id, listing.Id);
            if (!containsLink(links, user, listing)) {
                userListingDao.createOrUpdate(link);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean containsLink(List<UserListing> links, User user, Listing listing) {
        for (UserListing link : links) {
            // A link matches when its user's int id is equal and its listing's string Id is equal
            // by value.
            if (link.user.id == user.id && link.listing.Id.equals(listing.Id)) {
                return true;
            }
        }
        return false;
    }


    private static List<UserListing> findLinks(Context context, int UserId, String ListingId) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<UserListing, Integer> userListingDao = db.getDao(38);
            // Both columns must match; an error yields an empty list, which link treats as no
            // existing link.
            return userListingDao.queryBuilder().where().eq("listing_id", ListingId).and().eq("user_id", UserId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static List<Listing> findListingsForUser(Context context, User user) {
        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<UserListing, Integer> userListingDao = db.getDao(38);
            // Each linked listing is reloaded through getListingWithId, which also refills its
            // property's photos; a link whose listing can no longer be loaded is removed, so
            // reading also prunes stale links.
            List<UserListing> links = userListingDao.queryBuilder().where().eq("user_id", user.id).query();
            List<Listing> listings = new ArrayList<>();
            for (UserListing link : links) {
                Listing listing;
                if ((listing = getListingWithId(context, link.listing.Id)) != null) {
                    listings.add(listing);
                } else {
                    unlink(context, user.id, link.listing.Id);
                }
            }
            return listings;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    private static boolean deleteUser(Context context, User user) {
        if (user == null)
            return false;

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<User, Integer> dao = db.getDao(23);
            Dao<Favourite, Integer> favouriteDao = db.getDao(27);
            Dao<Note, Integer> noteDao = db.getDao(28);
            Dao<Realtor, Integer> realtorDao = db.getDao(30);
            Dao<ca.solredor.creaservice.core.model.social.Search, Integer> searchDao = db.getDao(33);
            Dao<ca.solredor.creaservice.core.model.social.Phone, Integer> phoneDao = db.getDao(34);
            Dao calculatorDao = db.getDao(24);
            Dao comSearchDao = db.getDao(25);
            Dao comViewDao = db.getDao(26);
            Dao optInOutDao = db.getDao(29);
            Dao resSearchDao = db.getDao(31);
            Dao resViewDao = db.getDao(32);

            Dao<FavouriteBackUp, Integer> favouriteBackUpDao = db.getDao(35);
            Dao<RealtorBackUp, Integer> realtorBackUpDao = db.getDao(37);
            Dao<SearchBackUp, Integer> searchBackUpDao = db.getDao(36);


            if (user.FavouritesCollection != null && !user.FavouritesCollection.isEmpty()) {
                // Each collection is deleted in one batch call when it has entries; null or empty
                // collections are skipped.
                favouriteDao.delete(user.FavouritesCollection);
            }
            // removes the links between the user and its listings
            if (user.Listings != null && !user.Listings.isEmpty()) {
                // Only the links to listings are removed; the listing rows themselves stay in
                // place.
                for (Listing listing : user.Listings) {
                    unlink(context, user.id, listing.Id);
                }
            }

            if (user.guestBackUpFavouritesCollection != null && !user.guestBackUpFavouritesCollection.isEmpty()) {
                favouriteBackUpDao.delete(user.guestBackUpFavouritesCollection);
            }
            if (user.NotesCollection != null && !user.NotesCollection.isEmpty()) {
                noteDao.delete(user.NotesCollection);
            }
            if (user.RealtorsCollection != null && !user.RealtorsCollection.isEmpty()) {
                realtorDao.delete(user.RealtorsCollection);
            }
            if (user.guestBackUpRealtorsCollection != null && !user.guestBackUpRealtorsCollection.isEmpty()) {
                realtorBackUpDao.delete(user.guestBackUpRealtorsCollection);
            }
            if (user.SearchesCollection != null && !user.SearchesCollection.isEmpty()) {
                searchDao.delete(user.SearchesCollection);
            }
            if (user.guestBackUpSearchesCollection != null && !user.guestBackUpSearchesCollection.isEmpty()) {
                searchBackUpDao.delete(user.guestBackUpSearchesCollection);
            }
            if (user.phonesCollection != null && !user.phonesCollection.isEmpty()) {
                phoneDao.delete(user.phonesCollection);
            }

            if (user.Calculator != null) {
                calculatorDao.delete(user.Calculator);
            }

            if (user.ComSearch != null) {
                comSearchDao.delete(user.ComSearch);
            }

            if (user.ComView != null) {
                comViewDao.delete(user.ComView);
            }

            if (user.OptInOut != null) {
                optInOutDao.delete(user.OptInOut);
            }

            if (user.ResSearch != null) {
                resSearchDao.delete(user.ResSearch);
            }

            if (user.ResView != null) {
                resViewDao.delete(user.ResView);
            }

            // Returns true only when the final delete removed exactly one user row; the counts
            // from the child deletes are not checked.
            int result = dao.delete(user);

            return 1 == result;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<Listing> getAllListings(Context context) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            // Returns every stored Listing row regardless of flags; errors give an empty list.
            return helper.getDao(11).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static User getUserForParentId(Context context, String id) {

        try {
            DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Consumer, String> consumerDao = db.getDao(19);
            // Looks up the consumer by primary key and returns its user after reconstruct; get(0)
            // on an empty result, a consumer with no user, or any other failure lands in the
            // catch, which returns a new empty User instead of null.
            Consumer consumer = consumerDao.queryBuilder().where().idEq(id).query().get(0);
            User user = consumer.user;
            reconstruct(context, user);
            return user;
        } catch (Exception e) {
            return new User();
        }
    }
}
