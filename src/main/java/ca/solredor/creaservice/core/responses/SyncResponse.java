package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.social.AccountInfoResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the account updates: errorCode.id 200 on success, otherwise Response may hold a JSON text with errorMessage and errorDetails.
 */
public class SyncResponse {
    @SerializedName("ErrorCode")
    public AccountInfoResponse.ErrorCode errorCode;
    @SerializedName("Response")
    public String response;
}
