/*
 * Request body with the same file fields and test flag as SendLogsByWebServicesBody, plus a
 * sendAllEvents flag written under its own key. Gson serializes the private fields by reflection,
 * and token and userId belong to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class SendLogsByWebServicesWithAllEventsTestBody(
    token: String,
    userId: String,

    @field:b("test")
    private val test: Boolean,

    @field:b("sendAllEvents")
    private val sendAllEvents: Boolean,

    @field:b("outputFileComment")
    private val outputFileComment: String,

    @field:b("outputFileContent")
    private val outputFileContent: String,

    @field:b("outputFileName")
    private val outputFileName: String,

    ) : UserBody(token, userId) {
    /**
     * Includes outputFileContent in full and leaves token and userId out of the string.
     */
    override fun toString(): String {
        return "SendLogsByWebServicesBody(" +
                "test=$test, " +
                "outputFileComment='$outputFileComment', " +
                "outputFileContent='$outputFileContent', " +
                "outputFileName='$outputFileName')"
    }

}
