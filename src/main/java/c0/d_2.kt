package c0

/**
 * Receives profile install diagnostics.
 */
interface d_2 {
    fun d()
    /**
     * When data is a Throwable, ApkUtils logs it with the result.
     */
    fun e(resultCode: Int, data: Any?)
}
