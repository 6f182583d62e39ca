/*
 * Reply model returning the driver and mechanic signature strings. Its toString uses braces and
 * appends quote marks as Char values, giving for example EditDVIRResults{signatureDriver='a',
 * signatureMechanic='b'}.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName

class EditDVIRResults(
    success: Boolean,
    errorCode: Int,
    errorMsg: String,
    @JsonName("signatureDriver")
    val signatureDriver: String,
    @JsonName("signatureMechanic")
    val signatureMechanic: String
) : BaseResults(success, errorCode, errorMsg) {

    override fun toString(): String {
        return "EditDVIRResults{" +
                "signatureDriver='" + signatureDriver + '\'' +
                ", signatureMechanic='" + signatureMechanic + '\'' +
                '}'
    }
}
