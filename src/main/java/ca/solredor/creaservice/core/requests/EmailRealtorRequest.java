/*
 * Emails an individual realtor from a listing via POST to EmailRealtor_Post. It follows the same
 * flow as EmailOfficeRequest, with IndividualID in place of OrganizationID: a holder created
 * through the request, then setEmailRealtorParameters copying non-null fields into mParams, which
 * are sent as flat parameters.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class EmailRealtorRequest extends BaseRequest {

    public EmailRealtorRequest() {
        // POST, yet no body hook is overridden, so mParams are sent as built here.
        super("Email.svc/EmailRealtor_Post?", APIManager.Method.POST);
    }


    /**
     * Null fields are skipped and Booleans sent as true or false; only SignedIn is filtered
     * further, so unlike the office request a false PreferredOption is sent.
     */
    public void setEmailRealtorParameters(EmailRealtorParameters parameters) {
        if (parameters.SenderName != null)
            mParams.setParam("SenderName", parameters.SenderName);
        // The field SenderLastNa feeds the SenderLastName key.
        if (parameters.SenderLastNa != null)
            mParams.setParam("SenderLastName", parameters.SenderLastNa);
        if (parameters.SenderEmailAddress != null)
            mParams.setParam("SenderEmailAddress", parameters.SenderEmailAddress);
        if (parameters.Message != null)
            mParams.setParam("Message", parameters.Message);
        if (parameters.ContactId != null)
            mParams.setParam("ContactId", parameters.ContactId);
        // Takes the place of the office request's OrganizationID.
        if (parameters.IndividualID != null)
            mParams.setParam("IndividualID", parameters.IndividualID);
        if (parameters.ReferenceNumber != null)
            mParams.setParam("ReferenceNumber", parameters.ReferenceNumber);
        if (parameters.PropertyId != null)
            mParams.setParam("PropertyId", parameters.PropertyId);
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
        // Sent for false as well as true.
        if (parameters.PreferredOption != null)
            mParams.setParam("PreferredOption", String.valueOf(parameters.PreferredOption));
        if (parameters.Phone != null)
            mParams.setParam("Phone", parameters.Phone);
        // Sent only when true, under the lowercase key signedIn.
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
     * Inner, non-static holder created as request.new EmailRealtorParameters(); null fields are
     * omitted.
     */
    public class EmailRealtorParameters {
        private String SenderName;
        private String SenderEmailAddress;
        private String Message;
        private String ContactId;
        private String IndividualID;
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
        private Boolean PreferredOption;
        private Boolean SignedIn;
        private String ApplicationMode;
        private String AnalyticsId;
        /**
         * Holds the value sent as SenderLastName.
         */
        private String SenderLastNa;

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

        public void setIndividualID(final String individualID) {
            IndividualID = individualID;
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

        public void setIamA(final String iamA) {
            IamA = iamA;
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
         * Setter for the SenderLastName value, named after its field.
         */
        public void setSenderLastNa(final String senderLastNa) {
            SenderLastNa = senderLastNa;
        }
    }
}
