/*
 * Maps an individual's string ID, used as the primary key, to a raw contact ID.
 */
package ca.solredor.creaservice.core.model.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RealtorContact")
public class RealtorContact {
    @DatabaseField(id = true)
    public String IndividualId;
    @DatabaseField
    public String RawContactId;
}
