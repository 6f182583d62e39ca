package com.braneto.gooddealgps.network.retrofit.results;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every answer: success flag, error code and message. statusCode is the HTTP code,
 * set by the callbacks after the call; it is transient, so Gson neither reads nor writes it.
 */
public class BaseResults {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error")
    private int error;

    @SerializedName("errorMsg")
    private String errorMsg;

    private transient int statusCode;

    public BaseResults(boolean success, int error, String errorMsg) {
        this.success = success;
        this.error = error;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getError() {
        return this.error;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
