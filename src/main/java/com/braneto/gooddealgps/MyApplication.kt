/*
 * At process start, logs a startup message, initialises Realm through EldUtils and creates the
 * shared ApiEventHandler, keeping any instance that is already set.
 */
package com.braneto.gooddealgps

import android.app.Application
import android.util.Log
import app.currentdata.ApiEventHandler
import app.eld.util.EldUtils

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Log.d("startup","MyApplication onCreate")
        EldUtils.initRealm(this)
        if (ApiEventHandler.instance == null) {
            ApiEventHandler.instance = ApiEventHandler(this)
        }
    }

    companion object {
        const val defaultStatus = 0
    }
}
