/*
 * Property type choices, each pairing a string resource for its label with the numeric value used
 * as its id; lookups work in either direction.
 */
package ca.solredor.creaservice.core.enums;

import android.content.Context;

import ca.solredor.creaservice.R;

public enum PropertyTypeId {
    NO_PREFERENCE ( R.string.property_type_no_preference,0),
    RESIDENTIAL ( R.string.property_type_residential,300),
    RECREATIONAL ( R.string.property_type_recreational,301),
    AGRICULTURE ( R.string.property_type_agriculture,302),
    VACANT_LAND ( R.string.property_type_vacant,303),
    OFFICE ( R.string.property_type_office,304),
    RETAIL ( R.string.property_type_retail,305),
    BUSINESS ( R.string.property_type_business,306),
    INDUSTRIAL ( R.string.property_type_industrial,307),
    PARKING ( R.string.property_type_parking,308),
    INSTITUTIONAL ( R.string.property_type_institutional,309),
    CONDO( R.string.property_type_condo,310),
    OTHER (R.string.property_type_other,311),
    HOSPITALITY (R.string.property_type_hospitality,312);

    /**
     * Holds an R.string resource id, not text; getName resolves it against a Context.
     */
    private int name;
    private int value;
    PropertyTypeId(int name, int value){
        this.name = name;
        this.value = value;
    }

    public String getName(Context context){

        return context.getString(name);

    }

    public int getValue() {
        return value;
    }

    /**
     * Names come out in declaration order, so index i matches values()[i]; e.g. index 0 is the
     * NO_PREFERENCE label.
     */
    public static String[] toStringArray(Context context){
        PropertyTypeId[] items = PropertyTypeId.values();
        String[] names = new String[items.length];
        for(int i=0; i < items.length; i++){
            names[i] = items[i].getName(context);
        }
        return names;

    }
    /**
     * Linear search over all constants: 305 gives RETAIL, while a value with no constant, such as
     * 313, gives null, so callers must check for null.
     */
    public static PropertyTypeId ToPropertyTypeId(int value){
        for(PropertyTypeId current : PropertyTypeId.values())
            if (current.getValue() == value)
                return current;
        return null;
    }

}
