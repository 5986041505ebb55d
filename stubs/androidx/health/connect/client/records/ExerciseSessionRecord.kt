// Stand-in for Health Connect's ExerciseSessionRecord.
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata
import java.time.Instant
import java.time.ZoneOffset

/**
 * Health Connect's ExerciseSessionRecord requires startTime before endTime and defines value
 * equality; this stub checks nothing, so equal start and end times are accepted, and its records
 * compare by identity.
 */
class ExerciseSessionRecord(
    val startTime: Instant,
    val startZoneOffset: ZoneOffset?,
    val endTime: Instant,
    val endZoneOffset: ZoneOffset?,
    val exerciseType: Int,
    val title: String? = null,
    val notes: String? = null,
    val segments: List<Any> = emptyList(),
    val laps: List<Any> = emptyList(),
    val exerciseRoute: ExerciseRoute? = null,
    override val metadata: Metadata,
    val plannedExerciseSessionId: String? = null,
) : Record
