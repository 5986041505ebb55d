/*
 * Seeds the shared in-memory client with session "session-42", then sends route points for
 * "run-uuid" in two batches whose minutes are out of order. It finishes the route and runs the
 * main looper so that the plug-in's coroutine completes. Finally it reads the session back and
 * prints the stored route. It asserts nothing, so it fails only when something throws.
 */
package app.health.route

import android.os.Looper
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.metadata.Metadata
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Does the part of Flutter's engine: records a workout's route through the plug-in's channel calls. */
@RunWith(RobolectricTestRunner::class)
class FlutterHostExample {
    /**
     * Prints each answer instead of checking it.
     */
    private val channel = object : MethodChannel.Result {
        override fun success(result: Any?) = println("channel answered: $result")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("channel error: $errorMessage")
        override fun notImplemented() = println("channel: not implemented")
    }

    @Test
    fun recordWorkoutRoute() {
        val plugin = HealthPlugin(RuntimeEnvironment.getApplication())
        val start = Instant.parse("2026-12-12T07:00:00Z")
        // This metadata id is the "workoutId" sent at finish, and the session ends 900 s after
        // start, so every point lies between minute 0 and minute 15.
        plugin.healthConnectClient.insertRecords(listOf(ExerciseSessionRecord(start, null, start.plusSeconds(900), null, 56, metadata = Metadata("session-42"))))
        // For minute m, latitude is 52 + m/8 and the timestamp is start + m·60 s in epoch
        // milliseconds, so m = 10 gives latitude 53.25 and start + 600 s.
        fun points(vararg minutes: Long) = mapOf("workoutUuid" to "run-uuid", "points" to minutes.map {
            mapOf("latitude" to 52.0 + it / 8.0, "longitude" to 4.5, "timestamp" to start.plusSeconds(it * 60).toEpochMilli())
        })

        // Sending 10 and 0 and then 5 leaves the buffer out of time order.
        plugin.onMethodCall(MethodCall("addWorkoutRoutePoints", points(10, 0)), channel)
        plugin.onMethodCall(MethodCall("addWorkoutRoutePoints", points(5)), channel)
        // workoutId selects the stored session, and workoutUuid selects the buffered points.
        plugin.onMethodCall(MethodCall("finishWorkoutRoute", mapOf("workoutId" to "session-42", "workoutUuid" to "run-uuid")), channel)
        // finishWorkoutRoute runs in a coroutine on Dispatchers.Main, and under Robolectric that
        // coroutine only runs when the main looper is idled, so this line must come before the
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        // readRecord is a suspend function, so runBlocking is needed, and the !! throws if no
        // session has the id.
        val session = runBlocking { plugin.healthConnectClient.readRecord(ExerciseSessionRecord::class, "session-42").record!! }
        // This throws if finishing did not attach a route to the session.
        session.exerciseRoute!!.route.forEach { println("stored route: ${it.time} ${it.latitude}, ${it.longitude}") }
    }
}
