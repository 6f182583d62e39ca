/*
 * Supplies the Random behind Kotlin's platform Random adapter by returning the calling thread's
 * ThreadLocalRandom on each access.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package random.threadlocal

import kotlin.random.AbstractPlatformRandom as RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomSource() {

    override val impl: Random
        get() {
            val random = ThreadLocalRandom.current()
            return random
        }
}
