package com.braneto.gooddealgps.network.retrofit.request.body

import O3.b

/**
 * Unlike the UserBody subclasses, this carries only email, no token.
 */
class ResetPasswordBody(
    @field:b("email")
    val email: String
)
