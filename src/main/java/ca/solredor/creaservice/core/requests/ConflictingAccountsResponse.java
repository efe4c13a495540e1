/*
 * Gson model of a conflicting-account reply: call and status fields plus a nested
 * conflictingAccount holding a loginID and a list of loginProviders.
 */
package ca.solredor.creaservice.core.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConflictingAccountsResponse {

    @Expose
    @SerializedName("callId")
    public String callId;
    @Expose
    @SerializedName("time")
    public String time;
    @Expose
    @SerializedName("context")
    public String context;
    /**
     * Boxed, so a value absent from the JSON stays null rather than zero; the same holds for
     * errorCode.
     */
    @Expose
    @SerializedName("statusCode")
    public Integer statusCode;
    @Expose
    @SerializedName("statusReason")
    public String statusReason;
    @Expose
    @SerializedName("errorCode")
    public Integer errorCode;
    @Expose
    @SerializedName("conflictingAccount")
    public ConflictingAccount conflictingAccount;



    /**
     * Non-static inner class, filled by Gson while it reads the outer object; only fields marked
     * with Expose take part.
     */
    public class ConflictingAccount {

        @Expose
        @SerializedName("loginID")
        public String loginID;
        @Expose
        @SerializedName("loginProviders")
        public List<String> loginProviders = new ArrayList<>();

    }
}
