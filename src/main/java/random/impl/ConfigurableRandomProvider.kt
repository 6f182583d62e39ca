package random.impl

import common.ThreadLocalHolder
import java.util.Random

class ConfigurableRandomProvider : RandomSource() {

    val implStorage = ThreadLocalHolder<Random>(5)

    override val random: Random
        get() {
            // The cast fails at runtime if the holder returns null.
            val random = implStorage.get() as Random
            return random
        }
}
