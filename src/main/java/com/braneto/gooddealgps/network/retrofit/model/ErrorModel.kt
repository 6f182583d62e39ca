package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

/**
 * One validation error of a web-service submission.
 */
data class ErrorModel(
    @b("errorType") val errorType: Int,
    @b("message") val message: String?
)
