package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

/**
 * One fuel cost entry. A data class, so entries read back from JSON compare equal to the ones
 * that were stored.
 */
data class FuelModel(
    @b("idFuelCost") val idFuelCost: Long,
    @b("vehicleId") val vehicleId: Long,
    @b("state") val state: String?,
    @b("odometer") val odometer: Long,
    @b("quantity") val quantity: Float,
    @b("price") val price: Float,
    @b("refNumber") val refNumber: String?,
    @b("dateTime") val dateTime: Long,
    @b("notes") val notes: String?
)
