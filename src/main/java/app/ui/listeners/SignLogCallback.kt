/*
 * Realm write transaction and its callbacks for SignLogActivity. execute clears yardMoveEnabled on
 * the LogBase whose idLog equals the activity's logId, and does nothing if no such log exists.
 * Afterwards, onError with action 0 finishes the activity, and every other error or success calls
 * returnToLogDetails.
 */
package app.ui.listeners

import com.braneto.gooddealgps.ui.activities.SignLogActivity
import io.realm.Realm
import app.event.LogBase

class SignLogCallback(
    private val activity: SignLogActivity,
    private val action: Int
) : Realm.Transaction.OnError,
    Realm.Transaction.OnSuccess,
    Realm.Transaction {
    /**
     * Action codes compared against the constructor's action; any value outside them follows the
     * else branches.
     */
    companion object {
        private const val BACK_PRESS = 0
        private const val SIGN_LOG_SUCCESS = 1
        private const val SIGN_YARD_LOG_SUCCESS = 2
    }


    override fun onError(error: Throwable) {
        when (action) {
            BACK_PRESS -> activity.finish()
            SIGN_LOG_SUCCESS -> activity.returnToLogDetails()
            SIGN_YARD_LOG_SUCCESS -> activity.returnToLogDetails()
            else -> activity.returnToLogDetails()
        }
    }

    override fun onSuccess() {
        when (action) {
            BACK_PRESS -> activity.returnToLogDetails()
            SIGN_LOG_SUCCESS -> activity.returnToLogDetails()
            else -> activity.returnToLogDetails()
        }
    }

    override fun execute(realm: Realm) {
        val realmLog = realm.where(LogBase::class.java).equalTo("idLog", activity.logId).findFirst()
        realmLog?.yardMoveEnabled = false

    }
}
