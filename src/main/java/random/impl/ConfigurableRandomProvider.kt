/*
 * Supplies the Random behind Kotlin's platform Random adapter, keeping one java.util.Random per
 * thread, created on that thread's first use.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package random.impl

import kotlin.random.AbstractPlatformRandom as RandomSource
import java.util.Random

class ConfigurableRandomProvider : RandomSource() {

    val implStorage = ThreadLocal.withInitial { Random() }

    override val impl: Random
        get() {
            val random = implStorage.get() as Random
            return random
        }
}
