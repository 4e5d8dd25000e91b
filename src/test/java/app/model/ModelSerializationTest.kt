/*
 * Checks that the model classes decode from, and encode to, the JSON field names used by the
 * backend and by stored records, using the default kotlinx.serialization Json. Each test parses
 * literal JSON and compares the decoded objects or the re-encoded text. The last test checks
 * Trail's derived speed and pace.
 */
package app.model

import app.boundary.BoundaryCacheMetadata
import com.velvefen.data.model.UserSerializer
import com.velvefen.data.utility.MyLocationSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import location.MyLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ModelSerializationTest {

    // The footprint reply in the backend's field names: one DetailResponse/FootprintPageData with the
    // names of one piece and the VisitedCity lists and equality of the other.
    @Test
    fun footprintReplyDecodesFromBackendNames() {
        val body = """{"RetCode":200,"Data":{"VisitedCities":[{"Id":"c1","Name":"Hangzhou","Loc":[120.1,30.2],
            "FirstLitAt":"2024-05-02"}],"VisitedCountry":[{"Id":"156","Name":"China"}],
            "CityBoundaryPackages":[{"Id":"p1","Version":"v2","Url":"https://h/p1","Sha256":"ab","Size":12}]}}"""
        // One generic DetailResponse decodes any payload type: here FootprintPageData, and below a
        // plain String.
        val reply = Json.decodeFromString(DetailResponse.serializer(FootprintPageData.serializer()), body)
        val page = reply.detail!!
        assertEquals(200, reply.retCode)
        assertEquals(VisitedCity("c1", "", "", "Hangzhou", listOf(120.1, 30.2), "2024-05-02"), page.visitedCities[0])
        assertEquals("China", page.visitedCountries[0].name)
        assertEquals(BoundaryPackageDescriptor("p1", "v2", "https://h/p1", "ab", 12), page.cityBoundaryPackages[0])
        // A null Data decodes to a null detail instead of failing.
        assertNull(Json.decodeFromString(DetailResponse.serializer(String.serializer()), """{"RetCode":1,"Data":null}""").detail)
    }

    @Test
    fun userAndCacheRecordsReadTheStoredNames() {
        // Names differ in case: Id and Name are capitalised, gender is lower case, and Distance
        // fills totalDistance.
        val user = Json.decodeFromString(User.serializer(), """{"Id":"u1","Name":"Ann","Distance":12.5,"gender":1,"FavTypes":["hiking"]}""")
        assertEquals(listOf("u1", "Ann", "hiking"), listOf(user.id, user.name, user.favTypes[0]))
        assertEquals(12.5, user.totalDistance, 0.0)
        val meta = Json.decodeFromString(BoundaryCacheMetadata.serializer(),
            """{"PackageId":"p1","Records":[{"Version":"v2","FileName":"f.bin","Sha256":"ab","Size":12,"CreatedAt":5}]}""")
        assertEquals("f.bin", meta.records[0].fileName)
        // Size 12 in the JSON decodes as a Long.
        assertEquals(12L, meta.records[0].size)
    }

    @Test
    fun aUserPayloadKeepsItsOnlineStatusThroughTheUserSerializer() {
        val payload = """{"Id":"u1","isOnline":false}"""
        // Decoding then encoding must give back the same text, so isOnline false is written out
        // again and not left out.
        assertEquals(payload, Json.encodeToString(UserSerializer, Json.decodeFromString(UserSerializer, payload)))
    }

    @Test(expected = MissingFieldException::class)
    fun myLocationRoundTripsAndNeedsEveryField() {
        val location = MyLocation(127, 1000L, 30.5, 120.25, 12.0, 1.5f, 3f, 4f)
        val text = Json.encodeToString(MyLocationSerializer, location)
        assertEquals(location, Json.decodeFromString(MyLocationSerializer, text))
        // This runs only after the round trip is equal; with verticalAccuracy removed, decoding
        // must throw the MissingFieldException that the test expects.
        Json.decodeFromString(MyLocationSerializer, text.replace(""","verticalAccuracy":4.0""", ""))
    }

    // Speed is km/h and pace s/km: 10 km in an hour.
    @Test
    fun speedAndPaceOfATrail() {
        // 10000 over 3600 s gives 10 km/h, and 3600 s over 10 km gives 360 s per km.
        val trail = Trail(distance = 10000.0, totalTime = 3600)
        assertEquals(10.0, trail.avgSpeedKmh, 1e-9)
        assertEquals(360.0, trail.avgPaceSecPerKm, 1e-9)
    }
}
