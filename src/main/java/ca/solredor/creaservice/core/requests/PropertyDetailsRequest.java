/*
 * Builds a GET query for the property details endpoint from a PropertyDetailsParameters object,
 * created through an instance of this request and filled with setters. String values are added
 * only when non-null, and the measurement unit is always sent.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class PropertyDetailsRequest extends BaseRequest {

    private final String DEFAULT_HASHCODE = "1";

    public PropertyDetailsRequest() {
        super("Listing.svc/PropertyDetails?", APIManager.Method.GET);
    }

    /**
     * Because HashCode starts at "1", it is sent unless a caller sets it to null. With only
     * PropertyID set, the query carries PropertyID, HashCode=1 and PreferedMeasurementUnit=0.
     */
    public void setPropertyDetailsParameters(PropertyDetailsParameters params) {

        if (params.PropertyID != null) {
            mParams.setParam("PropertyID", params.PropertyID);
        }

        if (params.HashCode != null) {
            mParams.setParam("HashCode", params.HashCode);
        }

        mParams.setParam("PreferedMeasurementUnit", Integer.toString(params.PreferedMeasurementUnit));

        if (params.ReferenceNumber != null) {
            mParams.setParam("ReferenceNumber", params.ReferenceNumber);
        }

        if (params.CultureId != null) {
            mParams.setParam("CultureId", params.CultureId);
        }

    }

    public class PropertyDetailsParameters {

        public void setPropertyID(String propertyID) {
            PropertyID = propertyID;
        }

        public void setHashCode(String hashCode) {
            HashCode = hashCode;
        }

        public void setPreferedMeasurementUnit(int preferedMeasurementUnit) {
            PreferedMeasurementUnit = preferedMeasurementUnit;
        }

        public void setReferenceNumber(String referenceNumber) {
            ReferenceNumber = referenceNumber;
        }

        public void setCultureId(String cultureId) {
            CultureId = cultureId;
        }

        private String PropertyID;
        /**
         * Initialised from the enclosing request's constant, which a non-static inner class can
         * read.
         */
        private String HashCode = DEFAULT_HASHCODE;
        private int PreferedMeasurementUnit = 0;
        private String ReferenceNumber;
        private String CultureId;
    }

}
