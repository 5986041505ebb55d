/*
 * Drives the plug-in through call(), which collects each answer into a flat list and idles the
 * main looper so that finishWorkoutRoute's coroutine has answered before any assertion. seed
 * writes fully populated sessions into the client store, and stored reads them back. The store
 * belongs to the process, so records survive from one test to the next, and each test therefore
 * uses its own ids.
 */
package app.health.route

import android.os.Looper
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.metadata.Metadata
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HealthPluginTest {
    /**
     * JUnit builds a fresh plug-in for each test, but getOrCreate returns the same shared client
     * every time.
     */
    private val plugin = HealthPlugin(RuntimeEnvironment.getApplication())

    /** Calls the plug-in as the engine would and gives what it answered. */
    private fun call(method: String, arguments: Map<String, Any?>): List<Any?> {
        val answers = mutableListOf<Any?>()
        plugin.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
            // success(null) becomes ["success", null].
            override fun success(result: Any?) { answers.addAll(listOf("success", result)) }
            // An error contributes three entries: its code, its message and its details.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers.addAll(listOf(errorCode, errorMessage, errorDetails)) }
            override fun notImplemented() { answers += "notImplemented" }
        })
        // Without this, answers given inside the finishWorkoutRoute coroutine would still be
        // missing from the list.
        shadowOf(Looper.getMainLooper()).idle()
        return answers
    }

    /**
     * Every field is set, including recordingMethod 2, so the test can check that updating the
     * route leaves them all unchanged.
     */
    private fun seed(id: String) = ExerciseSessionRecord(
        startTime = Instant.ofEpochMilli(1_000), startZoneOffset = ZoneOffset.UTC, endTime = Instant.ofEpochMilli(9_000),
        endZoneOffset = ZoneOffset.UTC, exerciseType = 56, title = "Run", notes = "easy", metadata = Metadata(id, 2),
    ).also { plugin.healthConnectClient.insertRecords(listOf(it)) }

    private fun stored(id: String) = runBlocking { plugin.healthConnectClient.readRecord(ExerciseSessionRecord::class, id).record!! }

    /**
     * For second s, latitude is s/10 and the timestamp is s·1000 ms, so 3 gives 0.3 and 3000.
     */
    private fun points(uuid: String, vararg seconds: Long) = call("addWorkoutRoutePoints", mapOf("workoutUuid" to uuid,
        "points" to seconds.map { mapOf("latitude" to it / 10.0, "longitude" to 4.5, "timestamp" to it * 1000) }))

    @Test
    fun pointsAddedOutOfOrderAreStoredWithTheSessionInTimeOrder() {
        val seeded = seed("session-1")
        // The batches arrive as 3, 1 and then 2.
        assertEquals(listOf("success", null), points("uuid-1", 3, 1))
        points("uuid-1", 2)

        // On success the answer is a map whose "uuid" is the workoutId.
        assertEquals(listOf("success", mapOf("uuid" to "session-1")), call("finishWorkoutRoute", mapOf("workoutId" to "session-1", "workoutUuid" to "uuid-1")))
        val session = stored("session-1")
        // The stub ExerciseRoute rejects locations that are out of time order, so the points must
        // be sorted before they are stored.
        assertEquals(listOf(1000L, 2000L, 3000L), session.exerciseRoute!!.route.map { it.time.toEpochMilli() })
        assertEquals(listOf(0.1, 0.2, 0.3), session.exerciseRoute!!.route.map { it.latitude })
        // Finishing successfully removes the UUID's buffered points.
        assertNull(plugin.workoutRoutes["uuid-1"])
        val fields = { r: ExerciseSessionRecord -> with(r) { listOf(startTime, startZoneOffset, endTime, endZoneOffset, exerciseType, title, notes, metadata) } }
        // Every field other than the route matches the seeded record.
        assertEquals(fields(seeded), fields(session))
    }

    @Test
    fun unknownWorkoutMissingPointsAndUnknownMethodsAreAnswered() {
        points("uuid-2", 1)
        // An unknown session answers ROUTE_ERROR, and the next line shows that the buffered point
        // is kept.
        assertEquals(listOf("ROUTE_ERROR", "Workout with UUID missing not found", null), call("finishWorkoutRoute", mapOf("workoutId" to "missing", "workoutUuid" to "uuid-2")))
        assertEquals(1, plugin.workoutRoutes["uuid-2"]!!.size)

        val seeded = seed("session-3")
        // With no points buffered the call still succeeds, but the stored record stays the same
        // instance with no route, so nothing was written.
        assertEquals(listOf("success", mapOf("uuid" to "session-3")), call("finishWorkoutRoute", mapOf("workoutId" to "session-3", "workoutUuid" to "uuid-3")))
        assertSame(seeded, stored("session-3"))
        assertNull(seeded.exerciseRoute)

        assertEquals(listOf("notImplemented"), call("deleteWorkoutRoute", emptyMap()))
    }
}
