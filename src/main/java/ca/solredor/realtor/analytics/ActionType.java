/*
 * String constants naming the kind of action recorded with an analytics event, such as a click,
 * phone call, email, select or share.
 */
package ca.solredor.realtor.analytics;

public class ActionType {
    public static final String FIRST_OPEN = "first_open";
    public static final String ON_LOAD = "onload";
    public static final String CLICK = "click";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String SELECT = "select";
    public static final String SHARE = "share";
}
