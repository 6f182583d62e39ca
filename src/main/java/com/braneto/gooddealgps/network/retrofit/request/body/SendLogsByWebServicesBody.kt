/*
 * Request body carrying an output file's name, content and comment, plus a test flag, with token
 * and userId passed to UserBody. Its fields are private, so only Gson's reflection and toString
 * use them.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class SendLogsByWebServicesBody(
    token: String,
    userId: String,

    @field:b("test")
    private val test: Boolean,

    @field:b("outputFileComment")
    private val outputFileComment: String,

    @field:b("outputFileContent")
    private val outputFileContent: String,

    @field:b("outputFileName")
    private val outputFileName: String,

    ) : UserBody(token, userId) {
    /**
     * Includes outputFileContent in full, so the string is as long as the file content.
     */
    override fun toString(): String {
        return "SendLogsByWebServicesBody(" +
                "test=$test, " +
                "outputFileComment='$outputFileComment', " +
                "outputFileContent='$outputFileContent', " +
                "outputFileName='$outputFileName')"
    }

}
