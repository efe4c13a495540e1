/*
 * Prepares a GET to the event-logging endpoint, with query params taken from an
 * AnalyticsParameters holder. A caller builds the holder and passes it to setAnalyticsParameters,
 * which copies its values into the inherited mParams. The caller then sends through the base
 * class's request methods.
 */
package ca.solredor.creaservice.core.analytics;

import com.lanneto.joomo.api.APIManager;

public class ReportAnalyticsRequest extends BaseAnalyticsRequest {

    /**
     * Since getPostParams stays null, a send keeps the params set by setAnalyticsParameters
     * instead of replacing them with JSON.
     */
    public ReportAnalyticsRequest() {
        super("LogEvents.svc/LogEvents?",APIManager.Method.GET);
    }

    /**
     * Copies each non-null field under a key equal to its field name, so unset fields are left out
     * rather than sent empty; a null argument throws NullPointerException on the first field read.
     */
    public void setAnalyticsParameters(AnalyticsParameters values)
    {
        if(values.ListingID!=null) mParams.setParam("ListingID",values.ListingID);
        if(values.DestinationID!=null) mParams.setParam("DestinationID",values.DestinationID);
        if(values.EventType!=null) mParams.setParam("EventType",values.EventType);
        if(values.UUID!=null) mParams.setParam("UUID",values.UUID);
        if(values.IP!=null) mParams.setParam("IP",values.IP);
        if(values.LanguageId!=null) mParams.setParam("LanguageId",values.LanguageId);
        if(values.ActiveOpenHouse!=null)  mParams.setParam("ActiveOpenHouse",values.ActiveOpenHouse);
    }

    /**
     * As a non-static inner class, an instance needs an enclosing request, e.g. request.new
     * AnalyticsParameters(); the outer class reads its private fields directly.
     */
    public class AnalyticsParameters {

        public AnalyticsParameters(){}

        /**
         * Positional: p1 ListingID, p2 DestinationID, p3 EventType, p4 UUID, p5 IP, p6
         * ReferralURL, p7 LanguageId, p8 ActiveOpenHouse.
         */
        public AnalyticsParameters(String p1,String p2,String p3,String p4,String p5,String p6,String p7,String p8){
            ListingID = p1;
            DestinationID = p2;
            EventType = p3;
            UUID = p4;
            IP = p5;
            ReferralURL = p6;
            LanguageId = p7;
            ActiveOpenHouse = p8;
        }
        private String ListingID;
        private String DestinationID;
        private String EventType;
        private String UUID;
        private String IP;
        private String ReferralURL;
        private String LanguageId;
        private String ActiveOpenHouse;

        public String getListingID() {
            return ListingID;
        }

        public void setListingID(String listingID) {
            ListingID = listingID;
        }

        public String getDestinationID() {
            return DestinationID;
        }

        public void setDestinationID(String destinationID) {
            DestinationID = destinationID;
        }

        public String getEventType() {
            return EventType;
        }

        public void setEventType(String eventType) {
            EventType = eventType;
        }

        public String getUUID() {
            return UUID;
        }

        public void setUUID(String UUID) {
            this.UUID = UUID;
        }

        public String getIP() {
            return IP;
        }

        public void setIP(String IP) {
            this.IP = IP;
        }

        public String getReferralURL() {
            return ReferralURL;
        }

        public void setReferralURL(String referralURL) {
            ReferralURL = referralURL;
        }

        public String getLanguageId() {
            return LanguageId;
        }

        public void setLanguageId(String languageId) {
            LanguageId = languageId;
        }

        public String getActiveOpenHouse() {
            return ActiveOpenHouse;
        }

        public void setActiveOpenHouse(String activeOpenHouse) {
            ActiveOpenHouse = activeOpenHouse;
        }
    }


}
