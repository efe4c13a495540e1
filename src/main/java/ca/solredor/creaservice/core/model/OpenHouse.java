/*
 * Describes one open house event and decides whether a virtual event's live stream counts as
 * active. Instances are parceled field by field, with null dates written as -1 and the event type
 * written as its enum name. isLiveStreamActive dispatches on the event type. For virtual events,
 * it checks the current time in the listing's zone against a window around the start and end
 * times.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.enums.OpenHouseEventType;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class OpenHouse implements Parcelable {
    public Date StartDateTime;
    public Date EndDateTime;
    public OpenHouseEventType EventTypeID;
    public String FormattedDateTime;
    public String Comments;

    /**
     * Read order mirrors writeToParcel. The event type is rebuilt with valueOf, so the stored name
     * must match an OpenHouseEventType constant exactly.
     */
    protected OpenHouse(Parcel in) {
        long tmpStartDateTime = in.readLong();
        StartDateTime = tmpStartDateTime != -1 ? new Date(tmpStartDateTime) : null;
        long tmpEndDateTime = in.readLong();
        EndDateTime = tmpEndDateTime != -1 ? new Date(tmpEndDateTime) : null;
        FormattedDateTime = in.readString();
        Comments = in.readString();
        EventTypeID = OpenHouseEventType.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(StartDateTime != null ? StartDateTime.getTime() : -1);
        dest.writeLong(EndDateTime != null ? EndDateTime.getTime() : -1);
        dest.writeString(FormattedDateTime);
        dest.writeString(Comments);
        dest.writeString(EventTypeID.name());
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OpenHouse> CREATOR = new Parcelable.Creator<OpenHouse>() {
        @Override
        public OpenHouse createFromParcel(Parcel in) {
            return new OpenHouse(in);
        }

        @Override
        public OpenHouse[] newArray(int size) {
            return new OpenHouse[size];
        }
    };

    /**
     * Takes the listing's zone so the comparison uses that zone's clock rather than the device's.
     * Regular events and any other type return false.
     */
    public Boolean isLiveStreamActive(TimeZone listingTimeZone) {
        // Only virtual open houses can have an active live stream
        switch (EventTypeID) {
            case VIRTUAL:
                return isCurrentTimeInActiveRange(listingTimeZone);
            case REGULAR:
            default:
                return false;
        }
    }

    /**
     * The window runs from 30 minutes before the start to 6 hours after the end, with both bounds
     * exclusive. For example, a 14:00 to 16:00 event is active from just after 13:30 until just
     * before 22:00. StartDateTime and EndDateTime must both be set.
     */
    private Boolean isCurrentTimeInActiveRange(TimeZone listingTimeZone) {
        Date currentDateForListingTimeZone = CreaServiceUtils.getDateInTimeZone(listingTimeZone);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(StartDateTime);
        calendar.add(Calendar.MINUTE, -30);
        Date beforeStartDate = calendar.getTime();
        calendar.setTime(EndDateTime);
        calendar.add(Calendar.HOUR_OF_DAY, +6);
        Date afterEndDate = calendar.getTime();
        return currentDateForListingTimeZone.after(beforeStartDate) && currentDateForListingTimeZone.before(afterEndDate);
    }
}
