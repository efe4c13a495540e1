/*
 * Stores one phone number and its type string as a row of the SavedPhone table, linked to its User
 * through a foreign key; the integer key is assigned by the database on insert.
 */
package ca.solredor.creaservice.core.model.social;

import ca.solredor.creaservice.core.Database.EventDao;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SavedPhone", daoClass = EventDao.class)
public class Phone {

    //needs an id for the database.
    @DatabaseField(generatedId = true)
    private int id;

    public static final String PHONE_TYPE_MOBILE = "mobile";

    public static final String PHONE_TYPE_HOME = "home";

    @SerializedName("number")
    @DatabaseField(columnName = "number")
    public String number;

    @SerializedName("type")
    @DatabaseField(columnName = "type")
    public String type;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;
}
