/*
 * Request body for emailing logs. idLogs lists the log ids; to, fromDriver, subject and body carry
 * the message text; fileContent and fileName carry a file; sendEldOutputFile is a flag sent as is.
 * Every field is private, so nothing but Gson, which reads fields by reflection, and toString can
 * read them back.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class SendLogsByEmailBody(
    token: String,
    userId: String,

    @field:b("sendEldOutputFile")
    private val sendEldOutputFile: Boolean,

    @field:b("idLogs")
    private val idLogs: List<Long>,

    @field:b("to")
    private val to: String,

    @field:b("fromDriver")
    private val fromDriver: String,

    @field:b("carrierDotNumber")
    private val carrierDotNumber: Int,

    @field:b("subject")
    private val subject: String,

    @field:b("body")
    private val body: String,

    @field:b("fileContent")
    private val fileContent: String,

    @field:b("fileName")
    private val fileName: String

) : UserBody(token, userId) {
    /**
     * Prints every field of its own, with fileContent in full, so the string grows with the file.
     * Token and userId are left out.
     */
    override fun toString(): String {
        return "SendLogsByEmailBody(" +
                "sendEldOutputFile=$sendEldOutputFile, " +
                "idLogs=$idLogs, " +
                "to='$to', " +
                "fromDriver='$fromDriver', " +
                "carrierDotNumber=$carrierDotNumber, " +
                "subject='$subject', " +
                "body='$body', " +
                "fileContent='$fileContent', " +
                "fileName='$fileName')"
    }
}
