/*
 * Request body for editing account details, which passes token and userId up to UserBody and adds
 * the editable profile and license fields.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName

/**
 * The first name goes out under the key name, not firstName as in CreateAccountBody. A null
 * licenseCountry is left out under default Gson settings.
 */
class EditAccountBody(
    token: String,
    userId: String,
    @SerializedName("name") val name: String,
    @SerializedName("lastName") val lastName: String,
    @SerializedName("mobilePhone") val mobilePhone: String,
    @SerializedName("licenseNumber") val licenseNumber: String,
    @SerializedName("licenseState") val licenseState: String,
    @SerializedName("licenseCountry") val licenseCountry: String?
) : UserBody(token, userId) {

    override fun toString(): String {
        return "EditAccountBody(name='$name', lastName='$lastName', mobilePhone='$mobilePhone', licenseNumber='$licenseNumber', licenseState='$licenseState', licenseCountry='$licenseCountry')"
    }
}
