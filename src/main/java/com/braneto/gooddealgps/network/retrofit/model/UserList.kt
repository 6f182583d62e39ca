/*
 * Holds an account type, first and last name and username as mapped by Gson.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

class UserList(

    @b("eldAccountType") val eldAccountType: String,
    @b("lastName") val lastName: String,
    @b("firstName") val firstName: String,
    @b("username") val username: String,
) {
    /**
     * Prints all four properties; equality stays by identity because this is not a data class.
     */
    override fun toString(): String {
        return "UserList(" +
                "eldAccountType='$eldAccountType', " +
                "lastName='$lastName', " +
                "firstName='$firstName', " +
                "username='$username'" +
                ")"
    }
}
