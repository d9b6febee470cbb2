/*
 * Gson base for API replies, carrying the top-level status string that each response model
 * inherits.
 */
package io.syteno.dmsaverforinsta.data.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("status")
    protected String status;

    public String getStatus() {
        return status;
    }
}
