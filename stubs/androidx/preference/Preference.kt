// Stand-in for androidx.preference, which is not served here: a preference knows its context and its value.
package androidx.preference

import android.content.Context

open class Preference(private val context: Context) {
    fun getContext(): Context = context
}

class EditTextPreference(context: Context) : Preference(context) {
    var text: String? = null
}

class ListPreference(context: Context) : Preference(context) {
    var entries: Array<CharSequence>? = null
    var entryValues: Array<CharSequence>? = null
    var value: String? = null

    /** The entry shown for the current value, or null when the value is not among the entry values. */
    val entry: CharSequence?
        get() = entryValues?.indexOf<CharSequence?>(value)?.takeIf { it >= 0 }?.let { entries?.get(it) }
}
