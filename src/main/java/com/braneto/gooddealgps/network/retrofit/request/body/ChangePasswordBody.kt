/*
 * Request body carrying the current and new password together with the token and userId given to
 * UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class ChangePasswordBody(
    token: String,
    userId: String,
    @field:b("currentPassword") val currentPassword: String,
    @field:b("newPassword") val newPassword: String
) : UserBody(token, userId)
