package random.threadlocal

import random.impl.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomSource() {

    override val random: Random
        get() {
            // Each thread gets its own instance, so never share it across threads.
            val random = ThreadLocalRandom.current()
            return random
        }
}
