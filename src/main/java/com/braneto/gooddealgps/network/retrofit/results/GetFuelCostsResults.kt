/*
 * Wraps the server's fuel cost list, which Gson reads from the "fuelCosts" key, alongside the
 * status values passed to BaseResults.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as b

import com.braneto.gooddealgps.network.retrofit.model.FuelModel

class GetFuelCostsResults(
    success: Boolean,
    code: Int,
    errorMsg: String,

    @b("fuelCosts")
    val fuelCosts: List<FuelModel>

) : BaseResults(success, code, errorMsg) {

    override fun toString(): String = "GetFuelCostsResults(fuelCosts=$fuelCosts)"
}
