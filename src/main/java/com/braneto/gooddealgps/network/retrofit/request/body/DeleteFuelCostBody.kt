/*
 * Request body that names one fuel cost entry by its idFuelCost key for deletion; token and userId
 * go to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName

class DeleteFuelCostBody(
    token: String,
    userId: String,
    @SerializedName("idFuelCost") val idFuelCost: Long
) : UserBody(token, userId) {

    override fun toString(): String {
        return "DeleteFuelCostBody(idFuelCost=$idFuelCost)"
    }
}
