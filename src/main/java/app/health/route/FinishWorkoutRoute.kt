/*
 * Reads the stored exercise session by workoutId, rebuilds it with the collected points as its
 * route and writes it back with updateRecords, then answers the Flutter call. The buffered points
 * for workoutUuid are dropped from workoutRoutes after a successful update, or at once when there
 * are no points. When the session is missing or any exception occurs, the entry stays in
 * workoutRoutes and the call gets ROUTE_ERROR.
 */
package app.health.route

import android.util.Log

import androidx.health.connect.client.records.ExerciseRoute
import androidx.health.connect.client.records.ExerciseSessionRecord

import io.flutter.plugin.common.MethodChannel

/**
 * Attaches the collected route points to the stored workout session and reports the
 * workout UUID back through [result].
 */
internal suspend fun finishWorkoutRoute(
    plugin: HealthPlugin,
    workoutId: String,
    result: MethodChannel.Result,
    routePoints: List<ExerciseRoute.Location>,
    workoutUuid: String,
) {
    with(plugin) {
        try {
            val workout = healthConnectClient.readRecord(ExerciseSessionRecord::class, workoutId).record
            if (workout == null) {
                result.error(
                    "ROUTE_ERROR",
                    "Workout with UUID $workoutId not found",
                    null,
                )
                return
            }

            // With no points there is no route to attach, so the session is left unchanged and the
            // caller still gets success with workoutId.
            if (routePoints.isEmpty()) {
                workoutRoutes.remove(workoutUuid)
                result.success(mapOf("uuid" to workoutId))
                return
            }

            // ExerciseRoute checks that its points are in time order, so points collected out of
            // order are sorted first; for example, times 10s and 5s become 5s and 10s.
            val sortedList = routePoints.sortedBy { location -> location.time }

            val exerciseRoute = ExerciseRoute(sortedList)
            // Every stored field is copied except the route. Keeping metadata, which carries the
            // record id, lets updateRecords replace the existing session instead of adding a
            // second one.
            val exerciseSession =
                ExerciseSessionRecord(
                    startTime = workout.startTime,
                    startZoneOffset = workout.startZoneOffset,
                    endTime = workout.endTime,
                    endZoneOffset = workout.endZoneOffset,
                    exerciseType = workout.exerciseType,
                    title = workout.title,
                    notes = workout.notes,
                    segments = workout.segments,
                    laps = workout.laps,
                    exerciseRoute = exerciseRoute,
                    metadata = workout.metadata,
                    plannedExerciseSessionId = workout.plannedExerciseSessionId,
                )
            healthConnectClient.updateRecords(listOf(exerciseSession))

            workoutRoutes.remove(workoutUuid)

            // The reply carries workoutId, the id that was passed to readRecord, not workoutUuid.
            result.success(mapOf("uuid" to workoutId))
        } catch (e: Exception) {
            // Failures from reading or updating are logged and passed to Dart with the exception
            // message.
            Log.e("FLUTTER_HEALTH::ERROR", "Error finishing workout route: ${e.message}")
            result.error("ROUTE_ERROR", e.message, null)
        }
    }
}
