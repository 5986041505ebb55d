// Stand-in for Health Connect's Record.
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata

interface Record {
    val metadata: Metadata
}
