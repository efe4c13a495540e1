/*
 * Holds app-wide constants for the home tab types, the routing types and static map image URLs,
 * plus currentType, a shared mutable value.
 */
package ca.solredor.realtor.common;

public class Settings {

	public static final String HOME_TAB_TYPE_COM = "HOME_TAB_TYPE_COM";
	public static final String HOME_TAB_TYPE_RES = "HOME_TAB_TYPE_RES";
	/**
	 * Public, static and not final, so any code can read or reassign it; it starts as the
	 * residential tab type.
	 */
	public static String currentType = HOME_TAB_TYPE_RES;

	public static final String ROUTING_TYPE_DRIVING = "ROUTING_TYPE_DRIVING";
	public static final String ROUTING_TYPE_WALKING = "ROUTING_TYPE_WALKING";

	/**
	 * Requests a fixed-size image; the variant below ends at the size parameter so callers append
	 * their own size.
	 */
	public static final String mapStaticCreaUrl = "http://maps.google.com/maps/api/staticmap?" +
			"center=45.409759,-75.690918&zoom=17&sensor=false&markers=color:red%7C45.409759,-75.690918&size=1200x800";

	//To specify the size, append it at the end
	public static final String mapStaticCreaUrlNoSize = "http://maps.google.com/maps/api/staticmap?" +
			"center=45.409759,-75.690918&zoom=17&sensor=false&markers=color:red%7C45.409759,-75.690918&size=";
}
