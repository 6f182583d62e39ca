/*
 * Wraps the reply to signing a log, giving the signature, which may be null, and the event id,
 * which is a Long here.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName

class SignLogResults( success: Boolean,  code: Int,  errorMsg: String,
    @field:JsonName("signature")
    val signature: String?,

    @field:JsonName("idEvent")
    val idEvent: Long

) : BaseResults(success, code, errorMsg) {

    override fun toString(): String {
        return "SignLogResults(signature='$signature', idEvent=$idEvent)"
    }

}
