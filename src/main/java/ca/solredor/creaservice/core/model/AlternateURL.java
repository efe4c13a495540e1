/*
 * Carries six link strings through Android's Parcel mechanism; CREATOR rebuilds an instance by
 * reading the strings in exactly the order writeToParcel writes them.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlternateURL implements Parcelable{
    public String BrochureLink;
    public String MapLink;
    public String PhotoLink;
    public String SoundLink;
    public String VideoLink;
    public String DetailsLink;

    /**
     * The only constructor takes a Parcel, so instances created outside the package or subclasses
     * come from CREATOR; reordering these reads without matching the writes would shift links into
     * the wrong fields.
     */
    protected AlternateURL(Parcel in) {
        BrochureLink = in.readString();
        MapLink = in.readString();
        PhotoLink = in.readString();
        SoundLink = in.readString();
        VideoLink = in.readString();
        DetailsLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(BrochureLink);
        dest.writeString(MapLink);
        dest.writeString(PhotoLink);
        dest.writeString(SoundLink);
        dest.writeString(VideoLink);
        dest.writeString(DetailsLink);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlternateURL> CREATOR = new Creator<AlternateURL>() {
        @Override
        public AlternateURL createFromParcel(Parcel in) {
            return new AlternateURL(in);
        }

        @Override
        public AlternateURL[] newArray(int size) {
            return new AlternateURL[size];
        }
    };
}
