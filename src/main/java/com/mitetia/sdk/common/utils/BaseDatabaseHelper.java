package com.mitetia.sdk.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitetia.sdk.common.FsLog;
import com.mitetia.sdk.common.error.ErrorReporter;
import com.mitetia.sdk.common.error.report.ErrorReport;
import com.mitetia.sdk.common.constants.LogTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is used as a parent DB class by DB helper classes to provide shared functionality
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public static final String createTableFormat = "CREATE TABLE IF NOT EXISTS %s (%s);";
    public static final String columnFormat = "%s %s";
    /**
     * The cascade only takes effect when SQLite foreign key enforcement is on for the connection.
     */
    public static final String foreignKeyFormat = "FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE";

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Insert the given row values into the given table.
     *
     * @note null column values can be inserted by leaving them out of contentValues
     *
     * @param table the name of the table to insert into.
     * @param contentValues the row values.
     *
     * @return the rowId of the inserted row, or -1 on failure.
     */
    protected long insertRow(String table, ContentValues contentValues) {
        // -1 matches insert's own failure value, so a thrown exception and a rejected insert look
        // the same to callers.
        long result = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // With a null nullColumnHack, empty contentValues cannot form an INSERT and the call
            // yields -1.
            result = db.insert(table, null, contentValues);
        } catch (Exception e) {
            ErrorReporter.report(new ErrorReport(e, true));
        }
        if (result < 0) {
            FsLog.log(FsLog.LogLevel.DEBUG, LogTags.PERSISTENCE, "Insert failed");
        } else {
            FsLog.log(FsLog.LogLevel.DEBUG, LogTags.PERSISTENCE, "Added at index: " + result);
        }
        return result;
    }

    /**
     * Builds a foreign key SQL binding.
     *
     * @param foreignKeyColumn The column or comma separated list of columns in the related table.
     * @param referenceTable The related table.
     * @param referenceTableColumn The column or comma separated list of columns in the related table matching the primary keys.
     * @return The foreign key SQL binding.
     */
    protected String buildForeignKeyClause(String foreignKeyColumn, String referenceTable, String referenceTableColumn) {
        // The arguments are pasted in unescaped, so they must be fixed identifiers from code.
        return String.format(foreignKeyFormat, foreignKeyColumn, referenceTable, referenceTableColumn);
    }

    /**
     * Queries a table and returns a list of values from it.
     *
     * @param database The database to query.
     * @param table The table to query.
     * @param columnToCheck The column (if any) to match query against.
     * @param columnValue A value (if any) to match query against.
     * @param columnToExtract The column to extract string values from.
     * @return The values pulled from the columnToExtract column.
     */
    protected ArrayList<String> queryColumnValues(SQLiteDatabase database, String table, String columnToCheck, String columnValue, String columnToExtract) {
        return queryValues(database, table, columnToCheck, columnValue, new String[]{columnToExtract});
    }

    /**
     * Queries a table and returns a list of values from it.
     *
     * @param database The database to query.
     * @param table The table to query.
     * @param columnToCheck The column (if any) to match query against.
     * @param columnValue A value (if any) to match query against.
     * @param columnsToExtract The column(s) which values will be extracted.
     * @return The values pulled from the columnsToExtract columns.
     */
    protected <T> ArrayList<T> queryValues(SQLiteDatabase database, String table, String columnToCheck, String columnValue, String[] columnsToExtract) {
        ArrayList<T> result = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        Collections.addAll(columns, columnsToExtract);
        try {
            String[] selectedColumn = columns.toArray(new String[columns.size()]);

            String whereClause = null;
            if (columnToCheck != null) {
                // With columnToCheck set and no columnValue, the clause is the bare column name,
                // which keeps only rows where that column is non-zero and non-null.
                whereClause = columnToCheck + (columnValue != null ? "=?" : "");
            }
            String[] whereClauseValues = null;
            if (columnValue != null) {
                whereClauseValues = new String[]{columnValue};
            }
            // columnToCheck is also the ORDER BY, so a null column gives unordered rows. The
            // try-with-resources closes the cursor on every path.
            try (Cursor cursor = database.query(table, selectedColumn, whereClause, whereClauseValues, null, null, columnToCheck)) {
                String debugMessageSuffix = "s:";
                // Picks "item:" for one row and "items:" otherwise.
                if (cursor.getCount() == 1) {
                    debugMessageSuffix = ":";
                }
                FsLog.debug(FsLog.LogLevel.DEBUG, LogTags.PERSISTENCE, "Found " + cursor.getCount() + " item" + debugMessageSuffix);
                // The count guard keeps moveToFirst and the do/while from reading a row out of an
                // empty cursor.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // With more than one column, each row becomes a List<Object>; with one, it
                        // becomes a String. T is unchecked, so the caller's T must match or the
                        // cast fails when the element is used.
                        if (columnsToExtract.length > 1) {
                            readMultiColumnRow(columnsToExtract.length, result, cursor);
                        } else {
                            readSingleColumnRow(result, cursor);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Rows read before a failure stay in the returned list, so a partial result can look
            // like a complete one.
            ErrorReporter.report(new ErrorReport(e, true));
            FsLog.log(FsLog.LogLevel.WARN, LogTags.PERSISTENCE, "Error fetching from DB: " + e);
        }
        return result;
    }

    /**
     * Reads the value of a row containing multiple columns.
     *
     * @param totalColumns The # of columns being queried for.
     * @param returnList The list of values to append value to.
     * @param cursor The SQL cursor to read values from.
     */
    protected <T> void readMultiColumnRow(int totalColumns, ArrayList<T> returnList, Cursor cursor) {
        List<Object> tempList = new ArrayList<>();
        for (int currentColumn = 0; currentColumn < totalColumns; currentColumn++) {
            tempList.add(readColumnValue(cursor, currentColumn));
        }
        returnList.add((T) tempList);
        // Column 1 always exists here, because this is only reached when at least two columns were
        // requested.
        FsLog.debug(FsLog.LogLevel.DEBUG, LogTags.PERSISTENCE, cursor.getString(1));
    }

    /**
     * Reads the value of a row containing a single column.
     *
     * @param returnList The list of values to append value to.
     * @param cursor The SQL cursor to read values from.
     */
    protected <T> void readSingleColumnRow(ArrayList<T> returnList, Cursor cursor) {
        returnList.add((T) cursor.getString(0));
        FsLog.debug(FsLog.LogLevel.DEBUG, LogTags.PERSISTENCE, cursor.getString(0));
    }

    private Object readColumnValue(Cursor cursor, int column) {
        Object outputValue = null;
        // INTEGER comes back as Integer via getInt and REAL as Float. NULL and unknown types leave
        // a null entry, which keeps list positions aligned with the column order.
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_BLOB:
                outputValue = cursor.getBlob(column);
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                outputValue = cursor.getFloat(column);
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                outputValue = cursor.getInt(column);
                break;
            case Cursor.FIELD_TYPE_STRING:
                outputValue = cursor.getString(column);
                break;
            case Cursor.FIELD_TYPE_NULL:
            default:
                // do nothing
        }
        return outputValue;
    }

    /**
     * Deletes all content in a given table.
     *
     * @note the table will be left in place, only the content will be deleted
     *
     * @param db database containing table.
     * @param table name of table to delete the contents of.
     *
     * @return true if it succeeded, else false.
     */
    protected boolean deleteAllRows(SQLiteDatabase db, String table) {
        boolean result = false;
        try {
            // The where clause "1" is true for every row, so this clears the table but leaves its
            // schema in place. The count of deleted rows is ignored; true only means no exception
            // was thrown.
            db.delete(table, "1", null);
            result = true;
        } catch (Exception e) {
            ErrorReporter.report(new ErrorReport(e, true));
        }
        return result;
    }

    /**
     * Builds the SQLite query to create a db table.
     *
     * @param tableName The name of the table.
     * @param columnsAndRelationships The column definitions and constraints.
     * @return The create table SQL statement.
     */
    protected String buildCreateTableSql(String tableName, String columnsAndRelationships) {
        // The name and definitions are inserted as raw SQL, and IF NOT EXISTS makes repeated calls
        // harmless.
        return String.format(createTableFormat, tableName, columnsAndRelationships);
    }
}
