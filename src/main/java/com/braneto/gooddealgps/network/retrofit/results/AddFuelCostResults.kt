/*
 * Reply model that adds only a Long idFuelCost to the BaseResults status and error fields; the
 * first constructor argument, named success, is passed on unchanged.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName

class AddFuelCostResults(
    success: Boolean,
    errorCode: Int,
    errorMsg: String,
    @JsonName("idFuelCost")
    val idFuelCost: Long,
) : BaseResults(success, errorCode, errorMsg) {

    override fun toString(): String {
        return "AddFuelCostResults(" +
                "idFuelCost=$idFuelCost" +
                ")"
    }
}
