// Stand-in for Health Connect, a device service: one in-memory record store for the process.
package androidx.health.connect.client

import android.content.Context
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.response.ReadRecordResponse
import kotlin.reflect.KClass

class HealthConnectClient private constructor() {
    private val records = mutableMapOf<String, Record>()

    /** Stores the records under their metadata ids; the example and tests seed the store with it. */
    fun insertRecords(records: List<Record>) = records.forEach { this.records[it.metadata.id] = it }

    @Suppress("UNCHECKED_CAST")
    suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> =
        ReadRecordResponse(records[recordId]?.takeIf { recordType.java.isInstance(it) } as T?)

    /** Replaces the stored records that have the same metadata ids. */
    suspend fun updateRecords(records: List<Record>) = insertRecords(records)

    companion object {
        private val client = HealthConnectClient()

        // Ignores context; the real client uses it to reach the service.
        fun getOrCreate(context: Context): HealthConnectClient = client
    }
}
