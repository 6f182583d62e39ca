/*
 * Request body that overwrites one fuel cost entry, found by idFuelCost, with new vehicle,
 * location, amount and time values; token and userId go to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName

/**
 * quantity and price are Float and dateTime is a Long, all written as plain JSON numbers. No field
 * declared here is nullable, so each of these keys appears in the JSON.
 */
class EditFuelCostBody(
    token: String,
    userId: String,
    @SerializedName("idFuelCost") val idFuelCost: Long,
    @SerializedName("vehicleId") val vehicleId: Long,
    @SerializedName("state") val state: String,
    @SerializedName("odometer") val odometer: Long,
    @SerializedName("quantity") val quantity: Float,
    @SerializedName("price") val price: Float,
    @SerializedName("refNumber") val refNumber: String,
    @SerializedName("dateTime") val dateTime: Long,
    @SerializedName("notes") val notes: String
) : UserBody(token, userId) {

    override fun toString(): String {
        return "EditFuelCostBody(" +
            "idFuelCost=" + idFuelCost +
            ", vehicleId=" + vehicleId +
            ", state='" + state + '\'' +
            ", odometer=" + odometer +
            ", quantity=" + quantity +
            ", price=" + price +
            ", refNumber='" + refNumber + '\'' +
            ", dateTime=" + dateTime +
            ", notes='" + notes + '\'' +
            ')'
    }
}
