package com.braneto.gooddealgps.network.retrofit.request.body;

import com.google.gson.annotations.SerializedName;

/**
 * Credentials sent with every body that extends this class, under the same keys as the GET
 * calls' query parameters.
 */
public class UserBody {
    @SerializedName("token")
    private final String token;

    @SerializedName("userId")
    private final String userId;

    public UserBody(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserId() {
        return this.userId;
    }
}
