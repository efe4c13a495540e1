package ca.solredor.creaservice.core.utils;

/**
 * Time zone of a position in Canada, by the longitude bands of its zones (Newfoundland is the
 * island and the south-east of Labrador).
 */
public class TimeZoneMapper {

    public static String latLngToTimezoneString(double latitude, double longitude) {
        if (longitude > -59.8 && latitude < 53.8) {
            return "America/St_Johns";
        } else if (longitude > -67.5) {
            return "America/Halifax";
        } else if (longitude > -90) {
            return "America/Toronto";
        } else if (longitude > -102) {
            return "America/Winnipeg";
        } else if (longitude > -110) {
            return "America/Regina";
        } else if (longitude > -120) {
            return "America/Edmonton";
        }
        return "America/Vancouver";
    }
}
