/*
 * Makes one blocking HTTP GET for directions and turns the first route in the JSON reply into a
 * RouteSegment, returning null on any failure. Exceptions from the call or from parsing go through
 * logFailure. An unsuccessful status, a missing body, a code other than "Ok", no routes or no
 * usable coordinates return null quietly.
 */
package app.trail

import okhttp3.Request
import okhttp3.Response
import app.location2.AppLogger
import app.location2.NetworkTasks
import app.res.StringResources
import com.bumptech.glide.d_2
import com.mapbox.geojson.Point

class RouteFetchCoroutine(
    private val url: String,
    private val planner: SearchViewModel
) {
    fun fetch(): RouteSegment? {
        val response: Response
        try {
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            // execute() is synchronous, so this blocks the calling thread until the server answers
            // or the call fails.
            response = NetworkTasks.client.newCall(requestBuilder.build()).execute()
        } catch (e: Exception) {
            return logFailure(e)
        }

        try {
            if (!response.isSuccessful) {
                response.close()
                return null
            }
            val responseBody = response.body
            if (responseBody == null) {
                response.close()
                return null
            }
            val bodyString = responseBody.string()
            if (bodyString == null) {
                response.close()
                return null
            }
            val decoded = planner.json.decodeFromString<DirectionsResponse>(bodyString)
            val route = decoded.routes.firstOrNull()
            if (decoded.code != "Ok" || route == null) {
                response.close()
                return null
            }
            val coordinates: MutableList<Point> = ArrayList<Point>()
            for (coordinate in route.geometry.coordinates) {
                // Each coordinate is read as longitude then latitude, and entries with fewer than
                // two numbers are dropped. For example, [[8.5, 47.3], [8.6]] gives one point.
                val point =
                    if (coordinate.size >= 2) Point.fromLngLat(coordinate.get(0), coordinate.get(1)) else null
                if (point != null) {
                    coordinates.add(point)
                }
            }
            if (coordinates.isEmpty()) {
                response.close()
                return null
            }
            val result = RouteSegment(coordinates, route.distance)
            response.close()
            return result
        } catch (error: Exception) {
            // A failure while closing is swallowed so that the original error is the one logged.
            try {
                response.close()
            } catch (ignored: Exception) {
            }
            return logFailure(error)
        }
    }

    /**
     * Always returns null, so callers can write return logFailure(e) where a null result is
     * expected.
     */
    fun logFailure(e: Throwable): RouteSegment? {
        val msg = "fetchRoute error: " + e.message
        if (AppLogger.enabled) {
            AppLogger.logFile?.logError("RoutePlanningViewModel", msg)
        }
        d_2.K(StringResources.getString(R.string.parse_response_failed))
        return null
    }
}
