/*
 * Request body for a fuel purchase record with vehicle, state, odometer, quantity, price,
 * reference number and timestamp, where notes is the only optional field.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class AddFuelCostBody(
    token: String,
    userId: String,
    @field:b("vehicleId") val vehicleId: Long,
    @field:b("state") val state: String,
    @field:b("odometer") val odometer: Long,
    @field:b("quantity") val quantity: Float,
    @field:b("price") val price: Float,
    @field:b("refNumber") val refNumber: String,
    @field:b("dateTime") val dateTime: Long,
    @field:b("notes") val notes: String?
) : UserBody(token, userId) {

    override fun toString(): String {
        return "AddFuelCostBody(vehicleId=$vehicleId, state='$state', odometer=$odometer, quantity=$quantity, price=$price, refNumber='$refNumber', dateTime=$dateTime, notes='$notes')"
    }
}
