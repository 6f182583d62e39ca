/*
 * Reply model for a carrier lookup: Gson fills five private nullable raw fields from JSON, and
 * public read-only properties expose each value with null replaced by an empty string.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName

class FindCarrierResults(
    success: Boolean,
    errorCode: Int,
    errorMsg: String,
    @JsonName("carrierName")
    private val rawCarrierName: String?,
    @JsonName("street")
    private val rawStreet: String?,
    @JsonName("city")
    private val rawCity: String?,
    @JsonName("state")
    private val rawState: String?,
    @JsonName("zipCode")
    private val rawZipCode: String?
) : BaseResults(success, errorCode, errorMsg) {

    /**
     * These getters have no backing field, so each read computes the value and Gson never sees
     * them; a reply without carrierName gives an empty carrierName.
     */
    val carrierName: String
        get() = rawCarrierName ?: ""

    val street: String
        get() = rawStreet ?: ""

    val city: String
        get() = rawCity ?: ""

    val state: String
        get() = rawState ?: ""

    val zipCode: String
        get() = rawZipCode ?: ""

    /**
     * Prints the raw values, so an absent field shows as null here even though its getter returns
     * an empty string.
     */
    override fun toString(): String {
        return "FindCarrierResults(" +
                "carrierName=$rawCarrierName" +
                ", street=$rawStreet" +
                ", city=$rawCity" +
                ", state=$rawState" +
                ", zipCode=$rawZipCode" +
                ")"
    }
}
