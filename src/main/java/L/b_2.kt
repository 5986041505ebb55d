/*
 * Declares two callbacks, f and onScrollProgress, each taking four Int or Boolean values.
 */
package L

interface b_2 {
    fun f(imeActive: Boolean, softInputState: Int, visibilityArg: Int, flags: Int)
    fun onScrollProgress(left: Int, top: Int, oldLeft: Int, oldTop: Int)
}
