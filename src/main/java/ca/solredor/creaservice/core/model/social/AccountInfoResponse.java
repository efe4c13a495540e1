/*
 * Reply model holding a Consumer, an ErrorCode and a free-form response, each filled by Gson from
 * the capitalised JSON keys named in SerializedName.
 */
package ca.solredor.creaservice.core.model.social;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountInfoResponse{

    public class ErrorCode {

        @SerializedName("Description")
        @Expose
        public String description;
        @SerializedName("Id")
        @Expose
        public Integer id;
        @SerializedName("LogId")
        @Expose
        public String logId;

    }

    @SerializedName("Consumer")
    @Expose
    public Consumer consumer;
    @SerializedName("ErrorCode")
    @Expose
    public ErrorCode errorCode;
    /**
     * Declared as Object, so Gson fills it with its own generic map, list, string, number or
     * boolean form of the JSON.
     */
    @SerializedName("Response")
    @Expose
    public Object response;

}
