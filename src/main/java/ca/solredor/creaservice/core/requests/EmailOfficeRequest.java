/*
 * Emails an office from a listing via POST to EmailOrganization_Post. Callers create an
 * EmailOfficeParameters through a request instance, set the fields they need, and pass it to
 * setEmailOfficeParameters, which adds each non-null field to mParams. With no body hook, the
 * fields reach the manager as flat parameters next to the base CultureId and ApplicationId.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class EmailOfficeRequest extends BaseRequest {

    /**
     * POST, yet no body hook is overridden, so BaseRequest.request() leaves mParams as built here.
     */
    public EmailOfficeRequest() {
        super("Email.svc/EmailOrganization_Post?", APIManager.Method.POST);
    }


    /**
     * Most fields are sent whenever non-null, with Booleans as the strings true or false;
     * PreferredOption and SignedIn are the exceptions and are sent only when true.
     */
    public void setEmailOfficeParameters(EmailOfficeParameters parameters) {
        if (parameters.SenderName != null)
            mParams.setParam("SenderName", parameters.SenderName);
        if (parameters.SenderLastName != null)
            mParams.setParam("SenderLastName", parameters.SenderLastName);
        if (parameters.SenderEmailAddress != null)
            mParams.setParam("SenderEmailAddress", parameters.SenderEmailAddress);
        if (parameters.Message != null)
            mParams.setParam("Message", parameters.Message);
        if (parameters.ContactId != null)
            mParams.setParam("ContactId", parameters.ContactId);
        if (parameters.OrganizationID != null)
            mParams.setParam("OrganizationID", parameters.OrganizationID);
        if (parameters.ReferenceNumber != null)
            mParams.setParam("ReferenceNumber", parameters.ReferenceNumber);
        if (parameters.PropertyId != null)
            mParams.setParam("PropertyId", parameters.PropertyId);
        // Each interest flag has three states: null omits it, while false is still sent as false.
        if (parameters.MoreInformationRequested != null)
            mParams.setParam("MoreInformationRequested", String.valueOf(
                    parameters.MoreInformationRequested));
        if (parameters.ShowingRequested != null)
            mParams.setParam("ShowingRequested", String.valueOf(parameters.ShowingRequested));
        if (parameters.InterestInBuying != null)
            mParams.setParam("InterestInBuying", String.valueOf(parameters.InterestInBuying));
        if (parameters.InterestInSelling != null)
            mParams.setParam("InterestInSelling", String.valueOf(parameters.InterestInSelling));
        if (parameters.HasGeneralQuestions != null)
            mParams.setParam("HasGeneralQuestions", String.valueOf(parameters.HasGeneralQuestions));
        if (parameters.HasWorkingRealtor != null)
            mParams.setParam("HasWorkingRealtor", String.valueOf(parameters.HasWorkingRealtor));
        if (parameters.HasLocation != null)
            mParams.setParam("HasLocation", String.valueOf(parameters.HasLocation));
        if (parameters.IamA != null)
            mParams.setParam("IamA", parameters.IamA);
        // Omitted for both false and null, so this method only ever sends true for
        // PreferredOption.
        if (Boolean.TRUE.equals(parameters.PreferredOption))
            mParams.setParam("PreferredOption", String.valueOf(parameters.PreferredOption));
        if (parameters.Phone != null)
            mParams.setParam("Phone", parameters.Phone);
        // Same rule for SignedIn, sent under the lowercase key signedIn.
        if (Boolean.TRUE.equals(parameters.SignedIn))
            mParams.setParam("signedIn", String.valueOf(parameters.SignedIn));
        if (parameters.ApplicationMode != null)
            mParams.setParam("ApplicationMode", parameters.ApplicationMode);
        if (parameters.AnalyticsId != null)
            mParams.setParam("AnalyticsId", parameters.AnalyticsId);
        // Uses the same CultureId key the base constructor filled.
        if (parameters.CultureId != null)
            mParams.setParam("CultureId", parameters.CultureId);
    }


    /**
     * Inner, non-static holder created as request.new EmailOfficeParameters(); it has setters
     * only, and the enclosing request reads its fields directly.
     */
    public class EmailOfficeParameters {
        private String SenderName;
        private String SenderEmailAddress;
        private String Message;
        private String ContactId;
        private String OrganizationID;
        private String ReferenceNumber;
        private String PropertyId;
        private Boolean MoreInformationRequested;
        private Boolean ShowingRequested;
        private Boolean InterestInBuying;
        private Boolean InterestInSelling;
        private Boolean HasGeneralQuestions;
        private String Phone;
        private String CultureId;
        private Boolean HasWorkingRealtor;
        private Boolean HasLocation;
        private String IamA;
        /**
         * Only a true value ever leaves this holder; see setEmailOfficeParameters.
         */
        private Boolean PreferredOption;
        private Boolean SignedIn;
        private String ApplicationMode;
        private String AnalyticsId;
        private String SenderLastName;

        public void setSenderName(final String senderName) {
            SenderName = senderName;
        }

        public void setSenderEmailAddress(final String senderEmailAddress) {
            SenderEmailAddress = senderEmailAddress;
        }

        public void setMessage(final String message) {
            Message = message;
        }

        public void setContactId(final String contactId) {
            ContactId = contactId;
        }

        public void setOrganizationID(final String organizationID) {
            OrganizationID = organizationID;
        }

        public void setReferenceNumber(final String referenceNumber) {
            ReferenceNumber = referenceNumber;
        }

        public void setPropertyId(final String propertyId) {
            PropertyId = propertyId;
        }

        public void setMoreInformationRequested(final Boolean moreInformationRequested) {
            MoreInformationRequested = moreInformationRequested;
        }

        public void setShowingRequested(final Boolean showingRequested) {
            ShowingRequested = showingRequested;
        }

        public void setInterestInBuying(final Boolean interestInBuying) {
            InterestInBuying = interestInBuying;
        }

        public void setInterestInSelling(final Boolean interestInSelling) {
            InterestInSelling = interestInSelling;
        }

        public void setHasGeneralQuestions(final Boolean hasGeneralQuestions) {
            HasGeneralQuestions = hasGeneralQuestions;
        }

        public void setPhone(final String phone) {
            Phone = phone;
        }

        public void setCultureId(final String cultureId) {
            CultureId = cultureId;
        }

        public void setHasWorkingRealtor(final Boolean hasWorkingRealtor) {
            HasWorkingRealtor = hasWorkingRealtor;
        }

        public void setHasLocation(final Boolean hasLocation) {
            HasLocation = hasLocation;
        }

        /**
         * Stores the value sent under the key IamA.
         */
        public void setIamA(final String factor) {
            IamA = factor;
        }

        public void setPreferredOption(final Boolean preferredOption) {
            PreferredOption = preferredOption;
        }

        public void setSignedIn(final Boolean signedIn) {
            SignedIn = signedIn;
        }

        public void setApplicationMode(final String applicationMode) {
            ApplicationMode = applicationMode;
        }

        public void setAnalyticsId(final String analyticsId) {
            AnalyticsId = analyticsId;
        }

        /**
         * Sent under the key SenderLastName, right after SenderName.
         */
        public void setSenderLastName(final String senderLastName) {
            SenderLastName = senderLastName;
        }
    }
}
