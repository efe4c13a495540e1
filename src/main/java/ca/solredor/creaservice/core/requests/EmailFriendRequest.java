/*
 * Emails listings to a friend, either one property via GET or several via POST, chosen once in the
 * constructor. Callers fill an EmailFriendParameters and pass it to setEmailFriendParameters,
 * which copies the set fields into mParams. No body hook is overridden, so even in POST mode the
 * fields reach the manager as plain parameters next to CultureId and ApplicationId.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class EmailFriendRequest extends BaseRequest {

    /**
     * Read by setEmailFriendParameters to rename PropertyId and drop ReferenceNumber for the
     * multi-property endpoint.
     */
    private boolean isMultipleProperties;

    /**
     * The flag picks both endpoint and method together: true gives EmailFavourites_post with POST,
     * false gives EmailFriend with GET.
     */
    public EmailFriendRequest(final boolean isMultipleProperties) {
        super(isMultipleProperties ? "Email.svc/EmailFavourites_post?" : "Email.svc/EmailFriend?",
              isMultipleProperties ? APIManager.Method.POST : APIManager.Method.GET);
        this.isMultipleProperties = isMultipleProperties;
    }


    /**
     * Skips null fields; Booleans are sent as the strings true or false.
     */
    public void setEmailFriendParameters(EmailFriendParameters parameters){
        if(parameters.SenderName != null)
            mParams.setParam("SenderName", parameters.SenderName);
        if(parameters.SenderEmailAddress != null)
            mParams.setParam("SenderEmailAddress", parameters.SenderEmailAddress);
        if(parameters.RecipientEmailAddress != null)
            mParams.setParam("RecipientEmailAddress", parameters.RecipientEmailAddress);
        if(parameters.CCSender != null)
            mParams.setParam("CCSender", String.valueOf(parameters.CCSender));


        // Multi-property mode never sends a reference number, even when one was set.
        if(parameters.ReferenceNumber != null && !isMultipleProperties)
            mParams.setParam("ReferenceNumber", parameters.ReferenceNumber);
        // Value passed through unchanged; in multi-property mode the same string goes under
        // PropertyIds.
        if(parameters.PropertyId != null)
            mParams.setParam(isMultipleProperties ? "PropertyIds" : "PropertyId", parameters.PropertyId);
        if(parameters.shareNotes != null)
            mParams.setParam("shareNotes", String.valueOf(parameters.shareNotes));
        if(parameters.Message != null)
            mParams.setParam("Message", parameters.Message);
        if(parameters.ApplicationMode != null)
            mParams.setParam("ApplicationMode", parameters.ApplicationMode);

        if (parameters.uid != null) {
            mParams.setParam("UID", parameters.uid);
        }

        // Sent under the key SenderDisplayName.
        if (parameters.displayName != null) {
            mParams.setParam("SenderDisplayName", parameters.displayName);
        }

        // Uses the same CultureId key the base constructor filled.
        if (parameters.cultureId != null) {
            mParams.setParam("CultureId", parameters.cultureId);
        }

        if (parameters.signedIn != null) {
            mParams.setParam("signedIn", String.valueOf(parameters.signedIn));
        }

    }

    /**
     * Static nested, unlike the holders in the other requests, so it can be created without a
     * request instance; every field is optional and null means omitted.
     */
    public static class EmailFriendParameters {
        private String SenderName;
        private String SenderEmailAddress;
        private String RecipientEmailAddress;
        private String ReferenceNumber;
        private Boolean CCSender;
        private String PropertyId;
        private Boolean shareNotes;
        private String Message;
        private String ApplicationMode;
        private String uid;
        private String displayName;
        private String cultureId;
        private Boolean signedIn;

        public void setCultureId(String cultureId) {
            this.cultureId = cultureId;
        }

        public void setSenderName(final String senderName) {
            SenderName = senderName;
        }

        public void setSenderEmailAddress(final String senderEmailAddress) {
            SenderEmailAddress = senderEmailAddress;
        }

        public void setRecipientEmailAddress(final String recipientEmailAddress) {
            RecipientEmailAddress = recipientEmailAddress;
        }

        public void setReferenceNumber(final String referenceNumber) {
            ReferenceNumber = referenceNumber;
        }

        public void setCCSender(final Boolean CCSender) {
            this.CCSender = CCSender;
        }

        public void setPropertyId(final String propertyId) {
            PropertyId = propertyId;
        }

        public void setShareNotes(Boolean shareNotes) {
            this.shareNotes = shareNotes;
        }

        public void setMessage(final String message) {
            Message = message;
        }

        public void setApplicationMode(final String applicationMode) {
            ApplicationMode = applicationMode;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setDisplayName(final String displayName) {
            this.displayName = displayName;
        }

        public Boolean getSignedIn() {
            return signedIn;
        }

        public void setSignedIn(final Boolean signedIn) {
            this.signedIn = signedIn;
        }
    }
}
