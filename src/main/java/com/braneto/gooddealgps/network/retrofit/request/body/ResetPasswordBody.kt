/*
 * Request body holding only an email, sent without any token or userId.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class ResetPasswordBody(
    @field:b("email")
    val email: String
)
