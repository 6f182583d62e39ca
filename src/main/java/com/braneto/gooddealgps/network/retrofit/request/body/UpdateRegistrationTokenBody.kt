/*
 * Request body carrying a registration id and an integer device type, with token and userId passed
 * to UserBody; toString shows only the two fields declared here.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as JsonName

class UpdateRegistrationTokenBody(
    token: String,
    userId: String,
    @JsonName("registrationId")
    val registrationId: String,
    @JsonName("deviceType")
    val deviceType: Int
) : UserBody(token, userId) {

    override fun toString(): String {
        return "UpdateRegistrationTokenBody(" +
                "registrationId='$registrationId'" +
                ", deviceType=$deviceType" +
                ")"
    }
}
