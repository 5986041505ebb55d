/*
 * Declares a callback whose g answers a Boolean for a j_2 and whose a takes one.
 */
package j

/**
 * Menu callback.
 */
interface o {
    fun g(key: j_2): Boolean
    fun a(key: j_2, value: Boolean)
}
