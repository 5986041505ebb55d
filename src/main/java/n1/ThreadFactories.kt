package n1

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

object ThreadFactories {
    /**
     * Names each new thread by formatting [nameFormat] with a running number from 0.
     */
    fun named(nameFormat: String): ThreadFactory {
        val count = AtomicInteger()
        // With "x-%d" the threads are x-0, x-1 and so on; AtomicInteger keeps numbers unique
        // across threads.
        return ThreadFactory { runnable -> Thread(runnable, String.format(nameFormat, count.getAndIncrement())) }
    }
}
