/*
 * Holds a coroutine Mutex alongside an optional, reassignable EventBus Subscribe value.
 */
package app.session

import org.greenrobot.eventbus.Subscribe
import kotlinx.coroutines.sync.Mutex

data class Dependency(
    val mutex: Mutex,
    var subscriber: Subscribe? = null
)
