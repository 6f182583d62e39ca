/*
 * Gson-mapped single defect, with an integer type, a name and a comment, used in DVIRModel's
 * defect lists.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

class DefectsModel (
    @b("type") val type:Int,
    @b("name") val name:String,
    @b("comment") val comment:String,
) {
    /**
     * String values are single-quoted and the type prints bare.
     */
    override fun toString(): String {
        return "DefectsModel(type=$type, name='$name', comment='$comment')"
    }
}
