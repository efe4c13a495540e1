/*
 * Holds a copy of a saved search in its own "SavedSearchBackup" table, with the same fields and
 * JSON keys as Search. from() copies a Search into a backup and toNormal() copies it back; neither
 * copies the database id, so each object gets its own generated id when stored. Parceling and
 * equality follow Search: five strings by position, and equality by name alone.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * Same columns as Search, but a separate table, so backups and live saved searches are stored
 * apart.
 */
@DatabaseTable(daoClass = EventDao.class, tableName = "SavedSearchBackup")
public class SearchBackUp implements Parcelable {

    //region DB
    @DatabaseField(generatedId = true)
    private int id;

    @SerializedName("appMode")
    @Expose
    @DatabaseField(columnName = "appMode")
    public String appMode = "1";

    @SerializedName("name")
    @Expose
    @DatabaseField(columnName = "name")
    public String name;

    @SerializedName("savedDate")
    @Expose
    @DatabaseField(columnName = "savedDate")
    public String savedDate;

    @SerializedName("url")
    @Expose
    @DatabaseField(columnName = "url")
    public String url;

    @SerializedName("viewedDate")
    @Expose
    @DatabaseField(columnName = "viewedDate")
    public String viewedDate;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;
    //endregion


    public static SearchBackUp from(ca.solredor.creaservice.core.model.social.Search search){
        SearchBackUp searchBackUp = new SearchBackUp();
        // The same User object is shared with the source search, not copied.
        searchBackUp.user = search.user;
        searchBackUp.appMode = search.appMode;
        searchBackUp.name = search.name;
        searchBackUp.savedDate = search.savedDate;
        searchBackUp.url = search.url;
        searchBackUp.viewedDate = search.viewedDate;
        return searchBackUp;
    }

    public static final Parcelable.Creator<SearchBackUp> CREATOR = new Parcelable.Creator<SearchBackUp>() {
        @Override
        public SearchBackUp createFromParcel(Parcel parcel) {
            SearchBackUp e = new SearchBackUp();
            // Must read in the order writeToParcel writes; id and user are not parceled.
            e.appMode = (String)parcel.readValue(String.class.getClassLoader());
            e.name = (String)parcel.readValue(String.class.getClassLoader());
            e.savedDate = (String)parcel.readValue(String.class.getClassLoader());
            e.url = (String)parcel.readValue(String.class.getClassLoader());
            e.viewedDate = (String)parcel.readValue(String.class.getClassLoader());
            return e;
        }
        @Override
        public SearchBackUp[] newArray(int i) {return new SearchBackUp[i];}
    };

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(this.appMode);
        parcel.writeValue(this.name);
        parcel.writeValue(this.savedDate);
        parcel.writeValue(this.url);
        parcel.writeValue(this.viewedDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchBackUp search = (SearchBackUp) o;
        // Equal when names match, null names included, matching Search's rule.
        return (name == null ? search.name == null : name.equals(search.name));
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    /**
     * Builds a fresh Search with id 0, so storing it creates a new row unless an id is assigned
     * first.
     */
    public Search toNormal(){
        Search search = new Search();

        search.user = this.user;
        search.appMode = this.appMode;
        search.name = this.name;
        search.savedDate = this.savedDate;
        search.url = this.url;
        search.viewedDate = this.viewedDate;

        return search;
    }
}
