package n1

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

object h0_2 {
    /**
     * Names each new thread by formatting [nameFormat] with a running number from 0.
     */
    fun e(nameFormat: String): ThreadFactory {
        val count = AtomicInteger()
        return ThreadFactory { runnable -> Thread(runnable, String.format(nameFormat, count.getAndIncrement())) }
    }
}
