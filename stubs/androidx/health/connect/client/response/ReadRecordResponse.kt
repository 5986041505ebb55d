// Stand-in for Health Connect's read answer; record is null when no record of the type has the id.
package androidx.health.connect.client.response

import androidx.health.connect.client.records.Record

class ReadRecordResponse<T : Record>(val record: T?)
