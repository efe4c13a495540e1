/*
 * Opens the app's SQLite database through ORMLite, creates its tables, migrates older versions to
 * version 2, and hands out one cached DAO per table, keyed by integer TABLE_ constants. On a fresh
 * install onCreate builds the v1 tables and then the v2 tables. onUpgrade sends a version 1
 * database through onUpgradeFromV1 and then back through itself. That second pass, and any version
 * other than 1, runs onCreate again, which only adds tables that are still missing. getDao(int)
 * fills its DAO fields lazily, and close() clears them so the next lookup after a close fetches
 * them again.
 */
package ca.solredor.creaservice.core.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ca.solredor.creaservice.core.model.Address;
import ca.solredor.creaservice.core.model.Building;
import ca.solredor.creaservice.core.model.Email;
import ca.solredor.creaservice.core.model.Land;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Organization;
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
import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.creaservice.core.model.social.AccountStatus;
import ca.solredor.creaservice.core.model.social.Calculator;
import ca.solredor.creaservice.core.model.social.ComSearch;
import ca.solredor.creaservice.core.model.social.ComView;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.FavouriteBackUp;
import ca.solredor.creaservice.core.model.social.LoginProviderType;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.model.social.OptInOut;
import ca.solredor.creaservice.core.model.social.Phone;
import ca.solredor.creaservice.core.model.social.Realtor;
import ca.solredor.creaservice.core.model.social.RealtorBackUp;
import ca.solredor.creaservice.core.model.social.ResSearch;
import ca.solredor.creaservice.core.model.social.ResView;
import ca.solredor.creaservice.core.model.social.Search;
import ca.solredor.creaservice.core.model.social.SearchBackUp;
import ca.solredor.creaservice.core.model.social.TermsOfUse;
import ca.solredor.creaservice.core.model.social.User;
import ca.solredor.creaservice.core.model.social.UserListing;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.lanneto.joomo.utils.LogUtility;

import java.sql.SQLException;
import java.util.List;

/**
 * Database helper which creates and upgrades the database and provides the DAOs for the app.
 *
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Keys for getDao(int). Values 0 to 18 name the v1 tables, in the order onCreate creates them,
     * and 19 to 38 name the v2 tables; the v2 values are declared out of numeric order, so check
     * the number rather than the position when adding one.
     */
    public static final int TABLE_RESOURCE = 0;
    public static final int TABLE_LOOKUP = 1;
    public static final int TABLE_LOOKUP_ITEM = 2;
    public static final int TABLE_REALTOR_CONTACTS = 3;
    public static final int TABLE_INDIVIDUAL = 4;
    public static final int TABLE_LANGUAGE = 5;
    public static final int TABLE_ORGANIZATION = 6;
    public static final int TABLE_PHONE = 7;
    public static final int TABLE_WEBSITE = 8;
    public static final int TABLE_EMAIL = 9;
    public static final int TABLE_ADDRESS = 10;
    public static final int TABLE_LISTING = 11;
    public static final int TABLE_BUILDING = 12;
    public static final int TABLE_PROPERTY = 13;
    public static final int TABLE_LAND = 14;
    public static final int TABLE_PHOTO = 15;
    public static final int TABLE_SEARCH = 16;
    public static final int TABLE_LOCATION_PARAMETERS = 17;
    public static final int TABLE_SEARCH_FILTERS = 18;
    /**
     * TABLE_USER is 23 even though it is declared before TABLE_CONSUMER (19); getDao's case 23 is
     * the one that returns the User DAO.
     */
    public static final int TABLE_USER = 23;
    public static final int TABLE_CONSUMER = 19;
    public static final int TABLE_LOGIN_PROVIDER_YYPE = 20;
    public static final int TABLE_ACCOUNT_STATUS = 21;
    public static final int TABLE_TERMS_OF_USE = 22;
    public static final int TABLE_GUEST_BACKUP_FAVOURITE = 35;
    public static final int TABLE_GUEST_BACKUP_SAVED_SEARCH = 36;
    public static final int TABLE_GUEST_BACKUP_REALTOR = 37;
    public static final int TABLE_SAVED_SEARCH = 33;
    public static final int TABLE_SAVED_PHONE = 34;
    public static final int TABLE_FAVOURITE = 27;
    public static final int TABLE_NOTE = 28;
    public static final int TABLE_OPT_IN_OUT = 29;
    public static final int TABLE_RES_VIEW = 32;
    public static final int TABLE_COM_VIEW = 26;
    public static final int TABLE_RES_SEARCH = 31;
    public static final int TABLE_COM_SEARCH = 25;
    public static final int TABLE_REALTOR = 30;
    public static final int TABLE_CALCULATOR = 24;
    public static final int TABLE_USER_LISTING = 38;
    /**
     * DAOs for the v2 account tables; each stays null until getDao(int) first asks for its table
     * and is reset to null by close().
     */
    private EventDao<Consumer, String> consumerDao;
    private EventDao<AccountStatus, Integer> accountStatusDao;
    private EventDao<Search, Integer> savedSearchDao;
    private EventDao<ComSearch, Integer> comSearchDao;
    private EventDao<FavouriteBackUp, String> guestBackUpFavouriteDao;
    private EventDao<LoginProviderType, Integer> loginProviderDao;
    private EventDao<Note, Integer> noteDao;
    private EventDao<OptInOut, Integer> optInOutDao;
    private EventDao<RealtorBackUp, Integer> guestBackUpRealtorDao;
    private EventDao<Realtor, Integer> realtorDao;
    private EventDao<ResSearch, Integer> resSearchDao;
    private EventDao<SearchBackUp, Integer> guestBackUpSearchDao;
    private EventDao<TermsOfUse, Integer> termsOfUseDao;
    private EventDao<UserListing, Integer> userListingDao;
    private EventDao<Calculator, Integer> calculatorDao;
    private EventDao<ComView, Integer> comViewDao;
    private EventDao<Favourite, String> favouriteDao;
    private EventDao<ResView, Integer> resViewDao;
    private EventDao<Phone, Integer> savedPhoneDao;
    private EventDao<User, Integer> userDao;
    /**
     * Name of the database file for the app.
     */
    private static final String DATABASE_NAME = "CREADatabase.db";
    /**
     * Database version for the app.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * The data access objects used to interact with the database.
     */
    private Dao<Resource, Integer> resourceDao = null;
    /**
     * Each of these v1 DAOs is filled on first use by getDao(int) and cleared by close(), the same
     * as the v2 fields above.
     */
    private Dao<Lookup, Integer> lookupDao = null;
    private Dao<LookupItem, Integer> lookupItemDao = null;
    private Dao<RealtorContact, Integer> realtorContactItemDao = null;
    private Dao<Individual, Integer> individualDao = null;
    private Dao<Language, Integer> languageDao = null;
    private Dao<Organization, Integer> organizationDao = null;
    /**
     * Typed with the fully qualified model Phone because the unqualified Phone import refers to
     * the social Phone, whose DAO is savedPhoneDao.
     */
    private Dao<ca.solredor.creaservice.core.model.Phone, Integer> phoneDao = null;
    private Dao<Website, Integer> websiteDao = null;
    private Dao<Email, Integer> emailDao = null;
    private Dao<Address, Integer> addressDao = null;
    private Dao<Listing, Integer> listingDao = null;
    private Dao<Building, Integer> buildingDao = null;
    private Dao<Property, Integer> propertyDao = null;
    private Dao<Land, Integer> landDao = null;
    private Dao<Photo, Integer> photoDao = null;
    /**
     * Likewise the v1 database Search, kept apart from the social Search that savedSearchDao
     * serves.
     */
    private Dao<ca.solredor.creaservice.core.model.database.Search, Integer> searchDao = null;
    private Dao<LocationParameters, Integer> locationParametersDao = null;
    private Dao<SearchFilter, Integer> searchFilterDao = null;


    /**
     * Tag for android.util.Log calls; the LogUtility calls use the class name instead.
     */
    private static final String TAG = "DatabaseHelper";
    /**
     * Kept for the v1 migration, which passes it to Consumer.getCurrent and to the consumer's add
     * and save calls.
     */
    private Context context;


    /**Public DatabaseHelper constructor used to pass context.
     *
     * @param context the context containing the app
     */
    public DatabaseHelper(Context context){
        // The helper compares DATABASE_VERSION with the version stored in the file and calls
        // onCreate for a new file or onUpgrade for an older one; the null argument leaves the
        // cursor factory at its default.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Used to create a new database for the app.
     *
     * @param database A SQLiteDatabase
     * @param connectionSource A ConnectionSource
     */
    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource)
    {

        // Runs both for a new database and whenever onUpgrade reuses it to add tables that are
        // still missing.
        LogUtility.i(DatabaseHelper.class.getName(), "onCreate");
        // createTableIfNotExists leaves an existing table and its rows as they are, so calling
        // this block on an already populated database only adds absent tables.
        try {
            //v1 tables
            TableUtils.createTableIfNotExists(connectionSource, Resource.class);
            // The v1 tables below follow the order of TABLE_ constants 0 to 18.
            TableUtils.createTableIfNotExists(connectionSource, Lookup.class);
            TableUtils.createTableIfNotExists(connectionSource, LookupItem.class);
            TableUtils.createTableIfNotExists(connectionSource, RealtorContact.class);
            TableUtils.createTableIfNotExists(connectionSource, Individual.class);
            TableUtils.createTableIfNotExists(connectionSource, Language.class);
            TableUtils.createTableIfNotExists(connectionSource, Organization.class);
            // Fully qualified because the unqualified Phone in this class is the social one,
            // created in createV2Tables.
            TableUtils.createTableIfNotExists(connectionSource, ca.solredor.creaservice.core.model.Phone.class);
            TableUtils.createTableIfNotExists(connectionSource, Website.class);
            TableUtils.createTableIfNotExists(connectionSource, Email.class);
            TableUtils.createTableIfNotExists(connectionSource, Address.class);
            TableUtils.createTableIfNotExists(connectionSource, Listing.class);
            TableUtils.createTableIfNotExists(connectionSource, Building.class);
            TableUtils.createTableIfNotExists(connectionSource, Property.class);
            TableUtils.createTableIfNotExists(connectionSource, Land.class);
            TableUtils.createTableIfNotExists(connectionSource, Photo.class);
            // Fully qualified for the same reason: the v1 database Search, not the social Search
            // created later.
            TableUtils.createTableIfNotExists(connectionSource, ca.solredor.creaservice.core.model.database.Search.class);
            TableUtils.createTableIfNotExists(connectionSource, LocationParameters.class);
            TableUtils.createTableIfNotExists(connectionSource, SearchFilter.class);

            //v2 table - consumer account
            createV2Tables(connectionSource);
        } catch (SQLException e) {
            // Wrapping the SQLException in a RuntimeException makes table creation failures escape
            // onCreate, so the database open that triggered it fails instead of continuing with
            // missing tables.
            LogUtility.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // A RuntimeException thrown by createV2Tables is not caught here, so it also leaves
            // onCreate unchanged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the consumer account tables, TABLE_ constants 19 to 38, and is shared by onCreate
     * and onUpgradeFromV1; the first table that fails stops the rest of the list.
     */
    private void createV2Tables(ConnectionSource connectionSource) {
        try {
            // Account tables are created first, then the user data tables that follow.
            TableUtils.createTableIfNotExists(connectionSource, Consumer.class);
            TableUtils.createTableIfNotExists(connectionSource, LoginProviderType.class);
            TableUtils.createTableIfNotExists(connectionSource, AccountStatus.class);
            TableUtils.createTableIfNotExists(connectionSource, TermsOfUse.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);

            TableUtils.createTableIfNotExists(connectionSource, Calculator.class);
            TableUtils.createTableIfNotExists(connectionSource, ComSearch.class);
            TableUtils.createTableIfNotExists(connectionSource, ComView.class);
            TableUtils.createTableIfNotExists(connectionSource, Favourite.class);
            TableUtils.createTableIfNotExists(connectionSource, FavouriteBackUp.class);
            TableUtils.createTableIfNotExists(connectionSource, Note.class);
            TableUtils.createTableIfNotExists(connectionSource, OptInOut.class);
            TableUtils.createTableIfNotExists(connectionSource, Realtor.class);
            TableUtils.createTableIfNotExists(connectionSource, RealtorBackUp.class);
            TableUtils.createTableIfNotExists(connectionSource, ResSearch.class);
            TableUtils.createTableIfNotExists(connectionSource, ResView.class);
            TableUtils.createTableIfNotExists(connectionSource, Search.class);
            TableUtils.createTableIfNotExists(connectionSource, SearchBackUp.class);
            TableUtils.createTableIfNotExists(connectionSource, Phone.class);
            // UserListing is the last table; a failure on any earlier line means this one is not
            // reached.
            TableUtils.createTableIfNotExists(connectionSource, UserListing.class);
        } catch (SQLException e) {
            // Rethrowing here also aborts onCreate. The v1 migration catches it, logs it and
            // keeps going.
            LogUtility.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Used to upgrade the existing database. A database of version 1 is
     * migrated to version 2; any other version only gets its missing
     * tables created.
     *
     * @param sqLiteDatabase A SQLiteDatabase
     * @param connectionSource A ConnectionSource
     * @param oldVersion A integer used to specify the database version
     * @param newVersion A integer used to specify the database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        LogUtility.i(DatabaseHelper.class.getName(), "onUpgrade");
        // Worked cases: stored version 1 goes to the migration; any other stored version, for
        // example 0, runs onCreate, which only fills in missing tables. After a successful or
        // failed v1 migration, onUpgradeFromV1 calls back here with 2, which lands in this branch.
        if (oldVersion != 1) {
            onCreate(sqLiteDatabase, connectionSource);
        } else {
            // The return is required to keep the v1 path from falling through; onUpgradeFromV1
            // itself finishes by re-entering onUpgrade.
            onUpgradeFromV1(sqLiteDatabase, connectionSource, oldVersion, newVersion);
            return;
        }
    }

    /**
     * Turns a v1 database into v2: creates the account tables, adds the new columns with raw ALTER
     * TABLE statements, copies the v1 realtors, favourites, recently viewed, property tour
     * listings and saved searches onto the current consumer's user, and saves the consumer. Every
     * step is protected by a catch, so a failure leaves the import partial but the upgrade
     * continues to onUpgrade.
     */
    private void onUpgradeFromV1(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Upgrading to v2 creates the user/consumer tables, adds the new columns
        // and migrates the v1 data into the current consumer

        LogUtility.i(DatabaseHelper.class.getName(), "onUpgrade Migrating from v1");
        // Declared outside the try so the final save below can still run when an exception
        // interrupts the import partway.
        Consumer consumer = null;

        try {
            // This inner try keeps a table creation failure from skipping the column additions and
            // data import that follow.
            try {
                // Any RuntimeException from createV2Tables is only logged; the tables created
                // before the failure remain.
                createV2Tables(connectionSource);
            } catch (RuntimeException e) {
                Log.e(DatabaseHelper.TAG, "database upgrade step failed: " + e.getMessage());
            }

            // The Individual DAO serves both as the channel for the individual ALTER statements
            // and as the source of the realtor rows read later.
            Dao individualDao = getDao(DatabaseHelper.TABLE_INDIVIDUAL);
            // SQLite's ADD COLUMN fails if the column already exists. addColumn logs such a
            // failure, and every later statement and the data import still run.
            addColumn(individualDao, "ALTER TABLE `individual` ADD COLUMN user_id INTEGER;");
            // Each statement goes through addColumn separately, so one failing column does not
            // prevent the others from being added.
            addColumn(individualDao, "ALTER TABLE `individual` ADD COLUMN CccMember BOOLEAN");
            addColumn(individualDao, "ALTER TABLE `individual` ADD COLUMN HasListings BOOLEAN");

            // The listing table gets no new columns; this DAO is only used below to read the v1
            // listings.
            Dao listingDao = getDao(DatabaseHelper.TABLE_LISTING);

            // Fetched here for the search ALTER statements and, at the end, to read the v1 saved
            // searches.
            Dao searchDao = getDao(DatabaseHelper.TABLE_SEARCH);
            // user_id goes onto the v1 search table; the statements that follow alter the
            // SearchFilter table instead.
            addColumn(searchDao, "ALTER TABLE `search` ADD COLUMN user_id INTEGER;");

            // executeRaw runs the statement as written, so the table altered is the one named in
            // the SQL, here SearchFilter's; searchDao only supplies the connection.
            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN amenityType INTEGER;");

            // The same pattern repeats for every new SearchFilter column; extractTableName keeps
            // the table name in step with the SearchFilter class definition.
            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN buildingAmenityType INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN buildingSizeRange INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN culture INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN floorSpaceRange INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN landSizeRange INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN landUse INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN maxRecords INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN storeyRange INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN unitRange INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN businessType INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN businessSubType INTEGER;");

            // includesProperty is the only SearchFilter column added as BOOLEAN; the rest are
            // INTEGER.
            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN includesProperty BOOLEAN;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN utilitiesGroupId INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN siteFeatureId INTEGER;");

            addColumn(searchDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(SearchFilter.class)
                    + "` ADD COLUMN zoningTypeGroupId INTEGER;");

            // The two Building columns are added as TEXT, through the Building DAO.
            Dao buildingDao = getDao(DatabaseHelper.TABLE_BUILDING);
            // SizeExterior and UnitTotal are added to the table name taken from the Building
            // class.
            addColumn(buildingDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(Building.class)
                    + "` ADD COLUMN SizeExterior TEXT;");

            addColumn(buildingDao, "ALTER TABLE `"
                    + DatabaseTableConfig.extractTableName(Building.class)
                    + "` ADD COLUMN UnitTotal TEXT;");

            // Everything imported below is attached to this consumer and its user, and nothing is
            // written until saveAndWait; if this call throws, consumer stays null and the save is
            // skipped.
            consumer = Consumer.getCurrent(context);
            // user must be non-null here, since its Realtors, Favourites and Searches lists are
            // used directly below.
            User user = consumer.user;
            // import realtors, favourites, recently viewed and property tour
            // listings stored in the v1 tables
            List realtorList = individualDao.queryForAll();
            // A null result skips the realtor import; each Individual row is pointed at the user
            // and a Realtor built from it is added to the user.
            if (realtorList != null){
                for (Object obj : realtorList){
                    Individual individual = (Individual) obj;
                    individual.user = user;
                    //also add this to the user object [no need for transaction there]

                    user.Realtors.add(Realtor.from(individual));
                }
            }
            // Listings are read after the column changes, and each one can contribute to
            // favourites, recently viewed and the property tour independently.
            List listings = listingDao.queryForAll();
            if (listings != null){

                // Counts only the recently viewed entries added during this migration; it is local
                // to this loop.
                int countRecentlyViewed = 0;

                for (int propIdx = 0; propIdx < listings.size(); propIdx++ ){
                    Listing listing = (Listing) listings.get(propIdx);
                    // A listing is skipped when it, its property, the address, or either
                    // coordinate is null, so every imported listing has a location.
                    if (listing == null || listing.Property == null || listing.Property.Address == null ||
                            listing.Property.Address.Latitude == null ||  listing.Property.Address.Longitude == null
                        ){
                        // bad listing
                        continue;
                    }

                    //only create a new entry in fav db if it is marked as fav
                    if (listing.Favorited) {
                        // The cap checks the whole Favourites list, including any entries the user
                        // already had: with 48 existing favourites, only two more listings are
                        // added.
                        if ( user.Favourites.size() < 50){
                            // only save at most 50 entries
                            user.Favourites.add(Favourite.from(listing));
                        }
                    }
                    // Recently viewed listings go through the consumer's NoSave method, so they
                    // are persisted by the single saveAndWait below.
                    if (listing.RecentlyViewed) {
                        // Worked case: with 40 recently viewed listings, the first 30 in query
                        // order are added and the other 10 are dropped.
                        if (countRecentlyViewed < 30) {
                            // only save at most 30 entries
                            countRecentlyViewed++;
                            consumer.addRecentlyViewedNoSave(context, listing);
                        }
                    }
                    // Property tour listings are added with no limit.
                    if (listing.PropertyTour){
                        consumer.addPropertyTourListingNoSave(context, listing);
                    }
                }

            }

            // import at most the first six saved searches
            List searches = searchDao.queryForAll();
            if (searches != null){
                // The test propIdx <= 5 allows indices 0 to 5: with ten stored searches the first
                // six are imported, and with three all are imported.
                for (int propIdx = 0; propIdx < searches.size() && propIdx <= 5; propIdx++){
                    ca.solredor.creaservice.core.model.database.Search src  =
                            (ca.solredor.creaservice.core.model.database.Search)searches.get(propIdx);

                    // now insert the user object
                    src.user = user;
                    // Each v1 search is first linked to the user and then converted with
                    // Search.from into the social Search that goes on the user's list.
                    user.Searches.add(Search.from(src));
                }
            }
        } catch (Exception e){
            // Any exception here stops the rest of the import, but whatever was already added to
            // the consumer stays and is saved below.
            Log.e(DatabaseHelper.TAG, "database upgrade failed :( ... :" + e.getMessage());
        }
        // make sure all importation is done
        if (consumer != null) {
            // Runs after both success and failure, as long as the consumer was obtained; it sits
            // outside the try, so an exception from the save itself escapes this method.
            consumer.saveAndWait(context);
        }

        // With oldVersion 1 this calls onUpgrade with 2, which runs onCreate and creates any v1 or
        // v2 table that is still missing.
        onUpgrade(sqLiteDatabase, connectionSource, oldVersion + 1, newVersion);
        return;
    }

    /**
     * Runs one raw statement and only logs a SQLException, so a column that already exists or a
     * statement that fails does not stop the migration.
     */
    private static void addColumn(Dao dao, String statement) {
        try {
            dao.executeRaw(statement);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, "database upgrade step failed: " + e.getMessage());
        }
    }

    /**
     * Used to get the correct dao.
     *
     * @param table the type fo the table to return the dao for
     * @return the correct dao
     * @throws SQLException if a database error occurs
     */
    public Dao getDao(int table) throws SQLException
    {
        // Returns the cached DAO for a TABLE_ constant, creating it with the class-based getDao on
        // the first request. Any value not covered by a case, such as -1 or 39, falls to default
        // and returns null.
        Dao returnDao = null;
        switch (table) {
            // The case labels are literals, not the TABLE_ constants, so each must be kept equal
            // to the constant that names the same table.
            case 0:
                if (resourceDao == null) {
                    // The class-based getDao here is the inherited ORMLite helper method, not this
                    // int overload.
                    resourceDao = getDao(Resource.class);
                }
                returnDao = resourceDao;
                break;
            case 1:
                if (lookupDao == null) {
                    lookupDao = getDao(Lookup.class);
                }
                returnDao = lookupDao;
                break;
            case 2:
                if (lookupItemDao == null) {
                    lookupItemDao = getDao(LookupItem.class);
                }
                returnDao = lookupItemDao;
                break;
            case 3:
                if (realtorContactItemDao == null) {
                    realtorContactItemDao = getDao(RealtorContact.class);
                }
                returnDao = realtorContactItemDao;
                break;
            case 4:
                if (individualDao == null) {
                    individualDao = getDao(Individual.class);
                }
                returnDao = individualDao;
                break;
            case 5:
                if (languageDao == null) {
                    languageDao = getDao(Language.class);
                }
                returnDao = languageDao;
                break;
            case 6:
                if (organizationDao == null) {
                    organizationDao = getDao(Organization.class);
                }
                returnDao = organizationDao;
                break;
            case 7:
                if (phoneDao == null) {
                    // Case 7 returns the DAO for the model Phone; the social Phone is served by
                    // case 34.
                    phoneDao = getDao(ca.solredor.creaservice.core.model.Phone.class);
                }
                returnDao = phoneDao;
                break;
            case 8:
                if (websiteDao == null) {
                    websiteDao = getDao(Website.class);
                }
                returnDao = websiteDao;
                break;
            case 9:
                if (emailDao == null) {
                    emailDao = getDao(Email.class);
                }
                returnDao = emailDao;
                break;
            case 10:
                if (addressDao == null) {
                    addressDao = getDao(Address.class);
                }
                returnDao = addressDao;
                break;
            case 11:
                if (listingDao == null) {
                    listingDao = getDao(Listing.class);
                }
                returnDao = listingDao;
                break;
            case 12:
                if (buildingDao == null) {
                    buildingDao = getDao(Building.class);
                }
                returnDao = buildingDao;
                break;
            case 13:
                if (propertyDao == null) {
                    propertyDao = getDao(Property.class);
                }
                returnDao = propertyDao;
                break;
            case 14:
                if (landDao == null) {
                    landDao = getDao(Land.class);
                }
                returnDao = landDao;
                break;
            case 15:
                if (photoDao == null) {
                    photoDao = getDao(Photo.class);
                }
                returnDao = photoDao;
                break;
            case 16:
                if (searchDao == null) {
                    // Case 16 is the v1 database Search; the social Search is case 33.
                    searchDao = getDao(ca.solredor.creaservice.core.model.database.Search.class);
                }
                returnDao = searchDao;
                break;
            case 17:
                if (locationParametersDao == null) {
                    locationParametersDao = getDao(LocationParameters.class);
                }
                returnDao = locationParametersDao;
                break;
            case 18:
                if (searchFilterDao == null) {
                    searchFilterDao = getDao(SearchFilter.class);
                }
                returnDao = searchFilterDao;
                break;

            // Cases 19 to 38 serve the v2 tables created by createV2Tables.
            case 19: // consumer
                if (consumerDao == null) {
                    consumerDao = getDao(Consumer.class);
                }
                returnDao = consumerDao;
                break;
            case 20:
                if (loginProviderDao == null) {
                    loginProviderDao = getDao(LoginProviderType.class);
                }
                returnDao = loginProviderDao;
                break;
            case 21:
                if (accountStatusDao == null) {
                    accountStatusDao = getDao(AccountStatus.class);
                }
                returnDao = accountStatusDao;
                break;
            case 22:
                if (termsOfUseDao == null) {
                    termsOfUseDao = getDao(TermsOfUse.class);
                }
                returnDao = termsOfUseDao;
                break;
            // User account
            case 23:
                // Case 23 is TABLE_USER.
                if (userDao == null) {
                    userDao = getDao(User.class);
                }
                returnDao = userDao;
                break;
            case 24:
                if (calculatorDao == null) {
                    calculatorDao = getDao(Calculator.class);
                }
                returnDao = calculatorDao;
                break;
            case 25:
                if (comSearchDao == null) {
                    comSearchDao = getDao(ComSearch.class);
                }
                returnDao = comSearchDao;
                break;
            case 26:
                if (comViewDao == null) {
                    comViewDao = getDao(ComView.class);
                }
                returnDao = comViewDao;
                break;
            case 27: // favourite
                if (favouriteDao == null) {
                    favouriteDao = getDao(Favourite.class);
                }
                returnDao = favouriteDao;
                break;
            case 28:
                if (noteDao == null) {
                    noteDao = getDao(Note.class);
                }
                returnDao = noteDao;
                break;
            case 29:
                if (optInOutDao == null) {
                    optInOutDao = getDao(OptInOut.class);
                }
                returnDao = optInOutDao;
                break;
            case 30:
                if (realtorDao == null) {
                    realtorDao = getDao(Realtor.class);
                }
                returnDao = realtorDao;
                break;
            case 31:
                if (resSearchDao == null) {
                    resSearchDao = getDao(ResSearch.class);
                }
                returnDao = resSearchDao;
                break;
            case 32:
                if (resViewDao == null) {
                    resViewDao = getDao(ResView.class);
                }
                returnDao = resViewDao;
                break;
            case 33:
                if (savedSearchDao == null) {
                    // Unqualified Search here is the social class, so TABLE_SAVED_SEARCH gives a
                    // different DAO than TABLE_SEARCH.
                    savedSearchDao = getDao(Search.class);
                }
                returnDao = savedSearchDao;
                break;
            case 34:
                if (savedPhoneDao == null) {
                    // Unqualified Phone is the social class, distinct from the model Phone in case
                    // 7.
                    savedPhoneDao = getDao(Phone.class);
                }
                returnDao = savedPhoneDao;
                break;
            case 35:
                if (guestBackUpFavouriteDao == null) {
                    guestBackUpFavouriteDao = getDao(FavouriteBackUp.class);
                }
                returnDao = guestBackUpFavouriteDao;
                break;
            case 36:
                if (guestBackUpSearchDao == null) {
                    guestBackUpSearchDao = getDao(SearchBackUp.class);
                }
                returnDao = guestBackUpSearchDao;
                break;
            case 37:
                if (guestBackUpRealtorDao == null) {
                    guestBackUpRealtorDao = getDao(RealtorBackUp.class);
                }
                returnDao = guestBackUpRealtorDao;
                break;
            case 38:
                if (userListingDao == null) {
                    userListingDao = getDao(UserListing.class);
                }
                returnDao = userListingDao;
                break;
            // No DAO is created for an unknown key; callers receive null.
            default:
                break;
        }

        return returnDao;
    }

    /**
     * Used to close the database dao's and connections.
     */
    @Override
    public void close() {
        // Closes the helper's connections first, then drops every cached DAO so getDao(int)
        // fetches fresh ones on the next request.
        super.close();

        // Every DAO field, v1 and v2, is reset here; a new DAO field needs a matching line to be
        // cleared as well.
        resourceDao = null;
        lookupDao = null;
        lookupItemDao = null;
        realtorContactItemDao = null;
        individualDao = null;
        languageDao = null;
        organizationDao = null;
        phoneDao = null;
        websiteDao = null;
        emailDao = null;
        addressDao = null;
        listingDao = null;
        buildingDao = null;
        propertyDao = null;
        landDao = null;
        photoDao = null;
        searchDao = null;
        locationParametersDao = null;
        searchFilterDao = null;
        consumerDao = null;
        loginProviderDao = null;
        accountStatusDao = null;
        termsOfUseDao = null;
        userDao = null;
        calculatorDao = null;
        comSearchDao = null;
        comViewDao = null;
        favouriteDao = null;
        noteDao = null;
        optInOutDao = null;
        realtorDao = null;
        resSearchDao = null;
        resViewDao = null;
        savedSearchDao = null;
        savedPhoneDao = null;
        guestBackUpFavouriteDao = null;
        guestBackUpSearchDao = null;
        guestBackUpRealtorDao = null;
        userListingDao = null;
    }
}
