package D0

import android.util.Log

/**
 * The logger handed to a native library lookup.
 */
class NativeLibraryLogger {
    /**
     * Too few args for the placeholders in format makes String.format throw.
     */
    fun log(format: String, args: Array<out Any?>) { Log.d("NativeLibrary", String.format(format, *args)) }
}
