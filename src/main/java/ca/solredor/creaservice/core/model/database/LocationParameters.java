/*
 * LocationParameters stores a named map location: a centre point, a latitude/longitude bounding
 * box and a zoom level. ORMLite persists it, and it can be passed as a Parcelable. Coordinates are
 * boxed Double, so each one may be absent. The Parcel format writes a presence byte before every
 * coordinate, which lets null survive a round trip instead of turning into 0.0.
 * setLocationParameters copies every value except Id from another instance, so an existing row can
 * take over a new location while keeping its own key.
 */
package ca.solredor.creaservice.core.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LocationParameters implements Parcelable {

    /**
     * The database assigns Id on insert, so it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField
    public String locationName;
    @DatabaseField
    public Double latitudeCenter;
    @DatabaseField
    public Double longitudeCenter;
    @DatabaseField
    public Double latitudeMin;
    @DatabaseField
    public Double latitudeMax;
    @DatabaseField
    public Double longitudeMin;

    @DatabaseField
    public Double longitudeMax;
    @DatabaseField
    public int zoomLevel;

    public LocationParameters() {
    }

    /**
     * Only the name and centre are set. The bounds stay null and zoomLevel stays 0.
     */
    public LocationParameters(String locationName, double latitudeCenter, double longitudeCenter) {
        this.locationName = locationName;
        this.latitudeCenter = latitudeCenter;
        this.longitudeCenter = longitudeCenter;
    }

    /**
     * Id is deliberately not copied, so this object keeps its row identity. Passing null throws
     * NullPointerException on the first field access.
     */
    public void setLocationParameters(LocationParameters locationParameters) {
        locationName = locationParameters.locationName;
        latitudeCenter = locationParameters.latitudeCenter;
        longitudeCenter = locationParameters.longitudeCenter;
        latitudeMin = locationParameters.latitudeMin;
        latitudeMax = locationParameters.latitudeMax;
        longitudeMin = locationParameters.longitudeMin;
        longitudeMax = locationParameters.longitudeMax;
        zoomLevel = locationParameters.zoomLevel;
    }

    /**
     * Each coordinate is read as a flag byte followed by a double only when the flag is nonzero.
     * For example, a null latitudeMin was written as a single 0x00, so the reader sets null and
     * moves straight to latitudeMax's flag.
     */
    protected LocationParameters(Parcel in) {
        Id = in.readInt();
        locationName = in.readString();
        if (in.readByte() == 0x00) {
            latitudeCenter = null;
        } else {
            latitudeCenter = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            longitudeCenter = null;
        } else {
            longitudeCenter = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            latitudeMin = null;
        } else {
            latitudeMin = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            latitudeMax = null;
        } else {
            latitudeMax = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            longitudeMin = null;
        } else {
            longitudeMin = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            longitudeMax = null;
        } else {
            longitudeMax = in.readDouble();
        }
        // zoomLevel is a primitive, so it is always written and read without a flag.
        zoomLevel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing order must match the Parcel constructor exactly: Id, name, then the six flagged
        // coordinates in order centre, lat min/max, lon min/max, then zoom.
        dest.writeInt(Id);
        dest.writeString(locationName);
        // Writing the flag before the double is what keeps null coordinates distinct from 0.0.
        if (latitudeCenter == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(latitudeCenter);
        }
        if (longitudeCenter == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(longitudeCenter);
        }
        if (latitudeMin == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(latitudeMin);
        }
        if (latitudeMax == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(latitudeMax);
        }
        if (longitudeMin == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(longitudeMin);
        }
        if (longitudeMax == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(longitudeMax);
        }
        dest.writeInt(zoomLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<LocationParameters> CREATOR = new Creator<LocationParameters>() {
        @Override
        public LocationParameters createFromParcel(Parcel in) {
            return new LocationParameters(in);
        }

        @Override
        public LocationParameters[] newArray(int size) {
            return new LocationParameters[size];
        }
    };
}
