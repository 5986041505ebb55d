/*
 * Buffers location points sent over Flutter's method channel, keyed by workout UUID, and on
 * "finishWorkoutRoute" hands one workout's buffered points and its session id to
 * finishWorkoutRoute, which answers the channel result. Batches from repeated
 * "addWorkoutRoutePoints" calls accumulate in workoutRoutes, which persists across calls, so every
 * batch for a UUID has to arrive before that UUID is finished.
 */
package app.health.route

import android.content.Context

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.ExerciseRoute

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.time.Instant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The plug-in Flutter's engine calls through its method channel.
 */
class HealthPlugin(context: Context) : MethodChannel.MethodCallHandler {
    val healthConnectClient = HealthConnectClient.getOrCreate(context)

    /** Route points collected for each workout, keyed by workout UUID, until the route is finished. */
    val workoutRoutes = mutableMapOf<String, MutableList<ExerciseRoute.Location>>()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "addWorkoutRoutePoints" -> {
                // A missing "points" or "workoutUuid" argument throws here, and result is never
                // answered.
                val points = call.argument<List<Map<String, Number>>>("points")!!
                // getOrPut creates the list on a UUID's first batch, and later batches are
                // appended in arrival order without sorting: minutes 10, 0 and then 5 are buffered
                // as 10, 0, 5.
                workoutRoutes.getOrPut(call.argument<String>("workoutUuid")!!) { mutableListOf() } += points.map { point ->
                    ExerciseRoute.Location(
                        Instant.ofEpochMilli(point["timestamp"]!!.toLong()),
                        point["latitude"]!!.toDouble(),
                        point["longitude"]!!.toDouble(),
                    )
                }
                result.success(null)
            }
            "finishWorkoutRoute" -> {
                val workoutUuid = call.argument<String>("workoutUuid")!!
                // onMethodCall returns before the launched coroutine runs, so the result is
                // answered later on the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    // A UUID that never received points passes an empty list, and "workoutId" is
                    // only read inside the coroutine.
                    finishWorkoutRoute(
                        this@HealthPlugin, call.argument<String>("workoutId")!!, result,
                        workoutRoutes[workoutUuid] ?: emptyList(), workoutUuid,
                    )
                }
            }
            else -> result.notImplemented()
        }
    }
}
