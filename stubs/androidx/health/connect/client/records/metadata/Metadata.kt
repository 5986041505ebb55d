// Stand-in for Health Connect's record Metadata.
package androidx.health.connect.client.records.metadata

class Metadata(val id: String, val recordingMethod: Int = 0)
