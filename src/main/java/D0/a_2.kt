package D0

import android.util.Log

/**
 * The logger handed to a native library lookup.
 */
class a_2 {
    fun c(format: String, args: Array<out Any?>) { Log.d("NativeLibrary", String.format(format, *args)) }
}
