/*
 * Request body that updates the form fields of one log, selected by idLog, with token and userId
 * handed to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName

/**
 * coDriverId and coDriverNote may be null. By default Gson then omits those keys, and toString
 * prints them as the text null inside quotes.
 */
class EditFormBody(
    token: String,
    userId: String,
    @SerializedName("idLog") val idLog: Long,
    @SerializedName("trailers") val trailers: String,
    @SerializedName("shippingDocuments") val shippingDocuments: String,
    @SerializedName("carrierName") val carrierName: String,
    @SerializedName("coDriverId") val coDriverId: String?,
    @SerializedName("coDriverNote") val coDriverNote: String?
) : UserBody(token, userId) {

    override fun toString(): String {
        return "EditFormBody(" +
            "idLog=$idLog" +
            ", trailers='" + trailers + '\'' +
            ", shippingDocuments='" + shippingDocuments + '\'' +
            ", carrierName='" + carrierName + '\'' +
            ", coDriverId='" + coDriverId + '\'' +
            ", coDriverNote='" + coDriverNote + '\'' +
            ")"
    }
}
