/*
 * GeoPoint serializes as a JSON array of four longs: latitude and longitude times 1e7, altitude
 * times 100, then the time; for example, 121.4999999 becomes 1214999999.
 */
package app.model

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class GeoPointTest {
    @Test
    fun coordinatesAreStoredAsScaledLongsAndReadBack() {
        // The second point omits altitude and time, which encode as 0 and still decode to an equal
        // point.
        val points = listOf(GeoPoint(31.5, 121.4999999, 123.45, 1717228800000L), GeoPoint(-0.0000001, 0.0))
        val text = Json.encodeToString(ListSerializer(GeoPoint.serializer()), points)
        assertEquals("[[315000000,1214999999,12345,1717228800000],[-1,0,0,0]]", text)
        assertEquals(points, Json.decodeFromString(ListSerializer(GeoPoint.serializer()), text))
    }
}
