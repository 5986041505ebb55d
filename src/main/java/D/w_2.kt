/*
 * Declares one method, b, which receives a datastore CorruptionException and returns a nullable
 * value.
 */
package D

import androidx.datastore.core.CorruptionException

interface w_2 {
    fun b(corruptionException: CorruptionException): Any?
}
