/*
 * Stores string values under a string primary key in the Resource table.
 */
package ca.solredor.creaservice.core.model.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Resource")
public class Resource {
    @DatabaseField(id = true)
    public String Id;
    @DatabaseField
    public String Value;

    public Resource(){

    }
}
