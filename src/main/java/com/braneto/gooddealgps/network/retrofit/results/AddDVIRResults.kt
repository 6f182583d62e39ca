/*
 * Reply model with a Long dvirId and two signature strings, one for the driver and one for the
 * mechanic, read by Gson from the keys of the same names; BaseResults holds the status and error
 * fields.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName

class AddDVIRResults(
    isSuccess: Boolean,
    errorCode: Int,
    errorMsg: String,
    @JsonName("dvirId")
    val dvirId: Long,
    @JsonName("signatureDriver")
    val signatureDriver: String,
    @JsonName("signatureMechanic")
    val signatureMechanic: String
) : BaseResults(isSuccess, errorCode, errorMsg) {

    override fun toString(): String {
        return "AddDVIRResults(" +
                "dvirId=$dvirId" +
                ", signatureDriver='$signatureDriver'" +
                ", signatureMechanic='$signatureMechanic'" +
                ")"
    }
}
