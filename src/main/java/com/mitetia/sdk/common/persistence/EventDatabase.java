package com.mitetia.sdk.common.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mitetia.sdk.common.FsLog;
import com.mitetia.sdk.common.FsLog.LogLevel;
import com.mitetia.sdk.common.events.ErrorReporter;
import com.mitetia.sdk.common.events.model.ErrorReport;
import com.mitetia.sdk.common.events.model.Event;
import com.mitetia.sdk.common.events.model.EventBatch;
import com.mitetia.sdk.common.events.model.Metric;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.json.GsonFactory;
import com.mitetia.sdk.common.utils.BaseDatabaseHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles saving and retrieving of Events from a SQL db
 */

public class EventDatabase extends BaseDatabaseHelper implements EventStore {
    /**
     * onUpgrade throws for every pair except 1 to 2, so raising this value needs a matching branch
     * there.
     */
    private static final int DB_VERSION = 2;
    private static final String DATABASE_NAME = "ForeSee-EventLogging";
    private static final String TABLE_EVENTS = "Events";
    private static final String COLUMN_EVENT_ID = "EventId";
    /**
     * The unique constraint makes a second row with the same EventId fail. SQLiteDatabase.insert
     * then returns -1 instead of throwing, so the insert methods report false.
     */
    private static final String COLUMN_EVENT_ID_TYPE = "TEXT not null unique";
    private static final String COLUMN_EVENT_JSON = "EventJson";
    private static final String TYPE_TEXT = "TEXT";

    // Constructors
    public EventDatabase(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Only the events table gets column definitions, and any other name yields an empty string.
     * For Events the result is "EventId TEXT not null unique, EventJson TEXT".
     */
    private String buildColumns(String table) {
        String cols = "";
        if (table.equals(TABLE_EVENTS)) {
            cols += String.format("%s %s", COLUMN_EVENT_ID, COLUMN_EVENT_ID_TYPE);
            cols += ", ";
            cols += String.format("%s %s", COLUMN_EVENT_JSON, TYPE_TEXT);
        }
        return cols;
    }

    /**
     * Insert a list of events to the database
     *
     * @param events The list of events to insert
     * @return Whether it was successful or not
     */
    public boolean insertEvents(ArrayList<Event> events) {
        // This stays false if no writable handle can be opened. Once one is open, each row's
        // result is ANDed in, so one failed insert makes the call return false while the remaining
        // events are still inserted. An empty list returns true.
        boolean success = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            success = true;
            for (Event event : events) {
                String eventJson = GsonFactory.getGson().toJson(event, Event.class);
                FsLog.logMessage(LogLevel.DEBUG, LogTags.PERSISTENCE, "Adding event for " + event.eventId + ":");
                FsLog.logDetail(LogLevel.DEBUG, LogTags.PERSISTENCE, eventJson);
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_EVENT_ID, event.eventId);
                cv.put(COLUMN_EVENT_JSON, eventJson);
                long id = db.insert(TABLE_EVENTS, EventDatabase.COLUMN_EVENT_ID + "=?", cv);
                // insert returns -1 when the row could not be added
                success = success && id >= 0;
            }
        } catch (Exception ex) {
            success = false;
            ErrorReporter.report(new ErrorReport(ex, true));
        }
        return success;
    }

    /**
     * Insert all the events in an event batch to the database
     *
     * @param events The batch of events to insert
     * @return Whether it was successful or not
     */
    @Override
    public boolean insertBatch(EventBatch events) {
        return insertEvents(events.getEvents());
    }

    /**
     * Delete a list of events from the database
     *
     * @return Whether all events were deleted
     */
    public boolean removeEvents(ArrayList<Event> events) {
        boolean success = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            success = true;
            FsLog.logMessage(LogLevel.DEBUG, LogTags.PERSISTENCE, String.format(Locale.CANADA, "Removing %d events", events.size()));
            for (Event event : events) {
                // The delete runs before "&& success" so that every event is still deleted after a
                // miss. With the operands swapped, the first miss would short-circuit the
                // remaining deletes.
                success = db.delete(TABLE_EVENTS, COLUMN_EVENT_ID + "=?", new String[]{"" + event.eventId}) != 0 && success;
                FsLog.logMessage(LogLevel.DEBUG, LogTags.PERSISTENCE, (success ? String.format(Locale.CANADA, "Removed event for %s", event.eventId) : String.format(Locale.CANADA, "Failed removing event for  %s", event.eventId)));
            }
        } catch (Exception ex) {
            success = false;
            ErrorReporter.report(new ErrorReport(ex, true));
        }
        return success;

    }

    /**
     * Retrieve all events from the database
     *
     * @param mContext The context to use for the EventBatch
     * @return Returns an EventBatch object that contains all events retrieved from the database
     */
    @Override
    public EventBatch loadBatch(Context mContext) {
        ArrayList<Event> events = loadEvents();
        EventBatch batch = new EventBatch(mContext);
        for (Event e : events) {
            batch.addEvent(e);
        }
        return batch;
    }

    /**
     * Inserts an event to the database
     *
     * @param event The event to insert
     * @return Whether the insert was successful
     */
    @Override
    public boolean addEvent(Event event) {
        return insertEvent(event);
    }

    /**
     * Delete a batch of events from the database
     *
     * @param batch The list of events to remove
     * @return Returns whether or not it was a success
     */
    @Override
    public boolean removeBatch(EventBatch batch) {
        return removeEvents(batch.getEvents());
    }

    /**
     * Remove all events from the database, that match the list of jsons passed in
     * @param jsons The serialized events to remove
     * @return Whether all events were removed
     */
    public boolean removeEventsByJson(ArrayList<String> jsons) {
        boolean success = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            success = true;
            for (String json : jsons) {
                // The same operand order keeps later deletes running after a miss. Rows match only
                // when the stored JSON text is identical to the given string.
                success = db.delete(TABLE_EVENTS, COLUMN_EVENT_JSON + "=?", new String[]{json+""}) != 0 && success;
                FsLog.logMessage(LogLevel.DEBUG, LogTags.PERSISTENCE, (success ? "Removed event for " + json : "Failed removing event for " + json));
            }
        } catch (Exception ex) {
            success = false;
            ErrorReporter.report(new ErrorReport(ex, true));
        }
        return success;
    }

    /**
     * Inserts an event into the table
     *
     * @param event The event to insert
     * @return Whether the insert was successful
     */
    public boolean insertEvent(Event event) {

        String eventJson = GsonFactory.getGson().toJson(event, Event.class);
        FsLog.logMessage(LogLevel.DEBUG, LogTags.PERSISTENCE, "Adding event for " + event.eventId + ":");
        FsLog.logDetail(LogLevel.DEBUG, LogTags.PERSISTENCE, eventJson);


        ContentValues cv = new ContentValues();
        cv.put(COLUMN_EVENT_ID, event.eventId);
        cv.put(COLUMN_EVENT_JSON, eventJson);

        long id = insertRow(TABLE_EVENTS, cv);

        // The overflow check runs only once the row id reaches 200000. isOverflowing empties the
        // events table, and if it returns true, a DatabaseOverflow metric carrying the id (200000
        // gives 200000.0) is inserted as a new event.
        if (id >= 200000 && isOverflowing()) {
            Metric m = new Metric(Metric.MetricType.DatabaseOverflow)
                    .putValue("fs_quantity", Double.valueOf(id));
            insertEvent(m);
        }

        // The result reflects only this event's insert, not the metric's.
        return id >= 0;
    }


    // Override methods

    /**
     * Override of the SQLiteOpenHelper method
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Failures are reported rather than rethrown, so opening the database does not fail
            // here.
            db.execSQL(buildCreateTableSql(TABLE_EVENTS, buildColumns(TABLE_EVENTS)));
        } catch (Exception ex) {
            ErrorReporter.report(new ErrorReport(ex, true));
        }
    }

    /**
     * Override of the SQLiteOpenHelper method
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FsLog.logDetail(LogLevel.DEBUG, LogTags.PERSISTENCE, String.format(Locale.CANADA,"Upgrading %s from v%d to v%d", db.toString(), oldVersion, newVersion));
        // Moving from version 1 to 2 discards all stored events instead of migrating them.
        if (oldVersion == 1 && newVersion == 2) {
            deleteAllRows(db, TABLE_EVENTS);
        }
        else {throw new IllegalArgumentException("You've added a new version of the database in SQLPersister.java and must implement onUpgrade");}
    }


    // EventStore implementation

    /**
     * Clears all rows of the events table
     *
     * @return The result of clearing the table
     */
    @Override
    public boolean isOverflowing() {
        // This empties the events table and returns the result of deleteAllRows. insertEvent calls
        // it once row ids reach 200000.
        return deleteAllRows(getWritableDatabase(), TABLE_EVENTS);
    }

    /**
     * Retrieves all the events from the database
     *
     * @return The array of all retrieved events
     */
    public ArrayList<Event> loadEvents() {
        FsLog.logDetail(LogLevel.DEBUG, LogTags.PERSISTENCE, "Retrieving all events from database");
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> jsonEvents = queryColumnValues(db, TABLE_EVENTS,null, null, COLUMN_EVENT_JSON);
        ArrayList<Event> events = new ArrayList<Event>();
        ArrayList<String> badEventJson = new ArrayList<String>();
        for (String json : jsonEvents) {
            Event e = null;
            // A parse failure and the adapter's null result for JSON without internalType both
            // leave e as null.
            try { e = GsonFactory.getGson().fromJson(json, Event.class); }
            catch (Exception ex) {}
            // Events that cannot be deserialized are collected and removed from the table
            if (e != null) {
                events.add(e);
            }
            else {
                badEventJson.add(json);
            }
        }
        // Rows that cannot be read back are deleted, so they are not retried on the next load. An
        // empty list leaves the table unchanged.
        removeEventsByJson(badEventJson);

        return events;
    }
}
