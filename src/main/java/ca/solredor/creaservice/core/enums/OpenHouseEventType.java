/*
 * Two open-house event kinds, each carrying a string id that Gson also uses, through
 * @SerializedName, to read and write the constant.
 */
package ca.solredor.creaservice.core.enums;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum OpenHouseEventType implements Serializable{
    @SerializedName("1")
    REGULAR ("1"),
    @SerializedName("8")
    VIRTUAL ("8");
    private String id;
    OpenHouseEventType(String id){
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
