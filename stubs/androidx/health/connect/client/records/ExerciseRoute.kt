// Stand-in for Health Connect's ExerciseRoute: refuses locations that are not in time order.
package androidx.health.connect.client.records

import java.time.Instant

class ExerciseRoute(val route: List<Location>) {
    init {
        require(route.zipWithNext().all { (a, b) -> !a.time.isAfter(b.time) }) { "Locations must be in time order" }
    }

    class Location(val time: Instant, val latitude: Double, val longitude: Double)
}
