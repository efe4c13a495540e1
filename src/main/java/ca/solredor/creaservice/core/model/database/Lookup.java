/*
 * A Lookup is a lookup-table entry keyed by a string Id, with its LookupItem entries loaded
 * eagerly. ItemList is stored as a single Java-serialized column, which requires every nested
 * Lookup to be serializable. Item is not mapped to any column.
 */
package ca.solredor.creaservice.core.model.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Lookup")
public class Lookup implements Serializable {

    @DatabaseField(id = true)
    public String Id;
    @DatabaseField
    public String Type;
    @DatabaseField
    public String Description;
    @ForeignCollectionField(eager = true)
    public ForeignCollection<LookupItem> ItemCollection;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Lookup> ItemList;
    public List<LookupItem> Item;

    public Lookup(){

    }
}
