// Stand-in for androidx.preference, which is not served here: a preference knows its context.
package androidx.preference

import android.content.Context

open class Preference(private val context: Context) {
    fun getContext(): Context = context
}

class EditTextPreference(context: Context) : Preference(context)

class ListPreference(context: Context) : Preference(context)
