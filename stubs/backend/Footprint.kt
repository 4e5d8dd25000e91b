// Part of the backend stand-in (BackendServer): the signed-in user's achievements and footprint,
// computed from the trails they recorded and the region boundaries the server holds
// ("boundaries"), and the boundary packages: TRBD files written from those boundaries
// ("packages"), served over HTTPS as the app requires, by a local server whose certificate is the
// key store that the test JVM trusts (javax.net.ssl.trustStore, stubs/backend/localhost.p12).
package backend

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/** The achievement and footprint actions at the user URL; null for any other call. */
fun BackendServer.footprintActions(call: BackendServer.Call): JSONObject? {
    if (call.path != "/user" || call.act !in setOf("get_user_achievement", "get_user_footprint")) return null
    val user = user(call.data) ?: return fail(401, "Login expired")
    val trails = trailsOf(user)
    val visited = visitedRegions(trails)
    val data = if (call.act == "get_user_achievement") achievements(user, trails, visited) else footprint(visited)
    // The app sends the Sign of the reply it holds; an unchanged reply is 304
    val sign = sha1(data.toString())
    if (call.form.queryParameter("Sign") == sign) return JSONObject().put("RetCode", 304).put("Sign", sign)
    return ok(data).put("Sign", sign)
}

/**
 * Stores [region] ({Id, Name, Level "city" or "country", Package, Polygons [[[lon, lat], ...]]}:
 * each polygon's outer ring, then its holes) and publishes its package anew, one version up.
 */
fun BackendServer.addBoundary(region: JSONObject) = synchronized(this) {
    val boundaries = table("boundaries")
    boundaries.removeAll { it.optString("Id") == region.optString("Id") }
    boundaries.add(region)
    save("boundaries")
    val id = region.getString("Package")
    val bytes = trbd(boundaries.filter { it.optString("Package") == id })
    val packages = table("packages")
    val version = (packages.firstOrNull { it.optString("Id") == id }?.optString("Version")?.toIntOrNull() ?: 0) + 1
    File(dataDir, "boundary/$id/$version.trbd").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
    packages.removeAll { it.optString("Id") == id }
    packages.add(JSONObject().put("Id", id).put("Version", "$version").put("Size", bytes.size)
        .put("Sha256", MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }))
    save("packages")
}

private fun BackendServer.trailsOf(user: JSONObject) = trails.filter { it.optString("UserId") == user.optString("Id") }

/** The stored regions that hold the start of one of [trails], each with the first such start (ISO local time). */
private fun BackendServer.visitedRegions(trails: List<JSONObject>): List<Pair<JSONObject, String>> =
    table("boundaries").mapNotNull { region ->
        trails.filter { t -> t.optJSONArray("StartGps")?.let { it.length() == 2 && inside(region, it.getDouble(0), it.getDouble(1)) } == true }
            .minOfOrNull { it.optString("Start") }?.let { region to it.replace(' ', 'T') }
    }

/** A region as the app reads a visited city or country: its centre is its bounds' centre. */
private fun visitedCity(region: JSONObject, firstLitAt: String): JSONObject {
    val points = polygons(region).flatten().flatten()
    return JSONObject().put("Id", region.getString("Id")).put("RegionId", region.getString("Id"))
        .put("BoundaryPackageId", region.getString("Package")).put("Name", region.getString("Name"))
        .put("Loc", JSONArray().put((points.minOf { it[0] } + points.maxOf { it[0] }) / 2).put((points.minOf { it[1] } + points.maxOf { it[1] }) / 2))
        .put("FirstLitAt", firstLitAt)
}

/** The footprint page: visited cities and countries with the packages of their boundaries. */
private fun BackendServer.footprint(visited: List<Pair<JSONObject, String>>): JSONObject {
    val (countries, cities) = visited.partition { it.first.optString("Level") == "country" }
    fun packages(regions: List<Pair<JSONObject, String>>) = JSONArray(regions.map { it.first.getString("Package") }.distinct().mapNotNull { id ->
        table("packages").firstOrNull { it.optString("Id") == id }?.let { p ->
            JSONObject(p.toString()).put("Url", "https://localhost:${PackageHost.server.port}/${PackageHost.key(dataDir)}/$id/${p.getString("Version")}.trbd")
        }
    })
    return JSONObject().put("VisitedCities", JSONArray(cities.map { visitedCity(it.first, it.second) }))
        .put("VisitedCountry", JSONArray(countries.map { visitedCity(it.first, it.second) }))
        .put("CityBoundaryPackages", packages(cities)).put("CountryBoundaryPackages", packages(countries))
}

/**
 * The achievements page: totals of the user's trails (km, m), the share of the other accounts that
 * climbed less or reached lower (percent), the goals reached so far and the visited cities.
 */
private fun BackendServer.achievements(user: JSONObject, trails: List<JSONObject>, visited: List<Pair<JSONObject, String>>): JSONObject {
    fun gain(list: List<JSONObject>) = list.sumOf { it.optDouble("ElevGain", 0.0) }
    fun altitude(list: List<JSONObject>) = list.maxOfOrNull { it.optDouble("MaxAlt", 0.0) } ?: 0.0
    val others = users.filter { it.optString("Id") != user.optString("Id") }.map { trailsOf(it) }
    fun rank(value: (List<JSONObject>) -> Double) =
        if (others.isEmpty()) 0.0 else others.count { value(it) < value(trails) } * 100.0 / others.size
    val km = trails.sumOf { it.optDouble("Distance", 0.0) } / 1000
    val cities = visited.filter { it.first.optString("Level") != "country" }
    val stats = JSONObject().put("Distance", km).put("ElevGain", gain(trails).roundToInt())
        .put("MaxElev", altitude(trails).roundToInt()).put("MaxElevTitle", trails.maxByOrNull { it.optDouble("MaxAlt", 0.0) }?.optString("Title") ?: "")
        .put("ActivityCount", trails.size).put("CityCount", cities.size)
        .put("ElevRankPct", rank(::gain)).put("AltRankPct", rank(::altitude))
    fun goal(id: String, title: String, subtitle: String, icon: String, current: Int, target: Int, unit: String) = JSONObject()
        .put("Id", id).put("Title", title).put("Subtitle", subtitle).put("SfIcon", icon)
        .put("IsUnlocked", current >= target).put("Current", current).put("Target", target).put("Unit", unit)
    val goals = listOf(
        goal("first_hike", "First Steps", "Record your first hike", "figure.hiking", trails.size, 1, "hikes"),
        goal("100km", "Century", "Hike 100 km in total", "trophy.fill", km.roundToInt(), 100, "km"),
        goal("everest", "Everest Climber", "Climb 8848 m in total", "mountain.2.fill", gain(trails).roundToInt(), 8848, "m"),
        goal("cities", "City Explorer", "Start hikes in 5 cities", "medal.fill", cities.size, 5, "cities"),
    )
    return JSONObject().put("Stats", stats).put("Achievements", JSONArray(goals))
        .put("VisitedCities", JSONArray(cities.map { visitedCity(it.first, it.second) }))
}

/** A region's polygons, each a list of rings of [lon, lat] points. */
private fun polygons(region: JSONObject): List<List<List<DoubleArray>>> {
    val polygons = region.getJSONArray("Polygons")
    return List(polygons.length()) { p ->
        val rings = polygons.getJSONArray(p)
        List(rings.length()) { r ->
            val ring = rings.getJSONArray(r)
            List(ring.length()) { i -> doubleArrayOf(ring.getJSONArray(i).getDouble(0), ring.getJSONArray(i).getDouble(1)) }
        }
    }
}

/** Whether the point lies inside the region: an odd number of its ring edges cross the ray east of it. */
private fun inside(region: JSONObject, lon: Double, lat: Double): Boolean {
    var odd = false
    for (ring in polygons(region).flatten()) {
        for (i in ring.indices) {
            val a = ring[i]
            val b = ring[(i + 1) % ring.size]
            if ((a[1] > lat) != (b[1] > lat) && lon < a[0] + (lat - a[1]) / (b[1] - a[1]) * (b[0] - a[0])) odd = !odd
        }
    }
    return odd
}

/**
 * The TRBD file of [regions]: magic, version 1, plain blocks, one level of detail, coordinates in
 * millionths of a degree; an index of each region's id, bounds and block; each block the polygons'
 * closed rings as varints, the first point and then the steps from point to point (zigzag).
 */
private fun trbd(regions: List<JSONObject>): ByteArray {
    val scale = 1_000_000
    fun ByteArrayOutputStream.varint(value: Long) {
        var n = value
        while (n >= 0x80) { write(((n and 0x7F) or 0x80).toInt()); n = n ushr 7 }
        write(n.toInt())
    }
    fun ByteArrayOutputStream.zigzag(v: Int) = varint(((v shl 1) xor (v shr 31)).toLong() and 0xFFFFFFFFL)
    val scaled = regions.map { region ->
        polygons(region).map { rings ->
            rings.map { ring ->
                val points = ring.map { intArrayOf((it[0] * scale).roundToLong().toInt(), (it[1] * scale).roundToLong().toInt()) }
                if (points.first().contentEquals(points.last())) points else points + listOf(points.first())
            }
        }
    }
    val blocks = scaled.map { polygons ->
        ByteArrayOutputStream().apply {
            varint(polygons.size.toLong())
            for (rings in polygons) {
                varint(rings.size.toLong())
                for (ring in rings) {
                    varint(ring.size.toLong())
                    var previous = intArrayOf(0, 0)
                    for (point in ring) {
                        zigzag(point[0] - previous[0])
                        zigzag(point[1] - previous[1])
                        previous = point
                    }
                }
            }
        }.toByteArray()
    }
    val ids = regions.map { it.getString("Id").toByteArray() }
    val indexLength = ids.sumOf { 2 + it.size + 16 + 16 }
    val buffer = ByteBuffer.allocate(33 + indexLength + blocks.sumOf { it.size }).order(ByteOrder.LITTLE_ENDIAN)
    buffer.put("TRBD".toByteArray()).putShort(1).putShort(0).putInt(regions.size).put(1).putInt(scale)
        .putLong(33).putLong(indexLength.toLong())
    var offset = 33L + indexLength
    for (i in regions.indices) {
        val points = scaled[i].flatten().flatten()
        buffer.putShort(ids[i].size.toShort()).put(ids[i])
            .putInt(points.minOf { it[0] }).putInt(points.minOf { it[1] }).putInt(points.maxOf { it[0] }).putInt(points.maxOf { it[1] })
            .putLong(offset).putInt(blocks[i].size).putInt(points.size)
        offset += blocks[i].size
    }
    blocks.forEach { buffer.put(it) }
    return buffer.array()
}

/**
 * The HTTPS server of the boundary packages, one for the process: /<key>/<package>/<version>.trbd
 * from the data folder registered under key.
 */
private object PackageHost {
    private val folders = ConcurrentHashMap<String, File>()

    fun key(dataDir: File): String = dataDir.canonicalPath.hashCode().toUInt().toString(16).also { folders[it] = dataDir }

    val server: MockWebServer by lazy {
        val password = (System.getProperty("javax.net.ssl.trustStorePassword") ?: "backend").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore") ?: "stubs/backend/localhost.p12").inputStream().use { keys.load(it, password) }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers
        MockWebServer().apply {
            useHttps(SSLContext.getInstance("TLS").apply { init(managers, null, null) }.socketFactory, false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.requestUrl!!.pathSegments
                    val file = folders[path[0]]?.let { File(it, "boundary/" + path.drop(1).joinToString("/")) }
                    return if (path.size == 3 && file?.isFile == true) MockResponse().setBody(Buffer().write(file.readBytes()))
                    else MockResponse().setResponseCode(404)
                }
            }
            start()
        }
    }
}
