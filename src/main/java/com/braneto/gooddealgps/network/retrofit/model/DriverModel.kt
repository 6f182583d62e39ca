/*
 * Holds one driver's id and names as Gson reads them from JSON keys of the same names.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as JsonName

class DriverModel (
    @field:JsonName("driverId")
    val driverId: String,
    @field:JsonName("lastName")
    val lastName: String,
    @field:JsonName("firstName")
    val firstName: String,
) {
    /**
     * Prints every field, with each value in single quotes.
     */
    override fun toString(): String =
        "DriverModel(driverId='$driverId', lastName='$lastName', firstName='$firstName')"
}
