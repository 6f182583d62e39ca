/*
 * Wraps the reply to sending logs through the web service: a status, an error count with the
 * matching error list, a broadcast string and a submission id, each read by Gson from the key in
 * its annotation.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName
import com.braneto.gooddealgps.network.retrofit.model.ErrorModel

class SendLogsByWebServicesResults(success: Boolean, code: Int, errorMsg: String,
    @field:JsonName("status")
    val status: Int,

    @field:JsonName("errorCount")
    val errorCount: Int,

    @field:JsonName("errors")
    val errors: List<ErrorModel>,

    @field:JsonName("broadcast")
    val broadcast: String,

    @field:JsonName("submissionId")
    val submissionId: String

) : BaseResults(success, code, errorMsg) {

    override fun toString(): String {
        return "SendLogsByWebServicesResults(status=$status, errorCount=$errorCount, " +
                "errors=$errors, broadcast='$broadcast', submissionId='$submissionId')"
    }

}
