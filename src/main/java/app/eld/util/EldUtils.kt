package app.eld.util

import android.content.Context
import io.realm.Realm

object EldUtils {

    /**
     * Sets up Realm with its default configuration. The app has no schema version, migration or
     * module, so this is all the setup there is. Screens that find no default instance call it
     * again and retry.
     */
    @JvmStatic
    fun initRealm(context: Context) {
        Realm.init(context)
    }
}
