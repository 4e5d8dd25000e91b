/*
 * Runs NetworkTasks against a local BackendServer seeded with twelve trails rated 1 to 12, tagged
 * lake when even and forest when odd. setUp clears KvStoreHelper's singleton by reflection and
 * marks the active network as having internet. It then points ApiRequests.host at the started
 * server, so every request reaches it. The callbacks store their results in body, fromCache and
 * error, and await polls for them while draining the main looper. The tests cover a cached fetch,
 * a 304 reply answered from the store, a decrypted form reply, a refused connection, and
 * RemoteConfig keeping its stored copy when a load fails.
 */
package app.location2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.boundary.ApiRequests
import app.boundary.RemoteConfig
import app.kvstore.KvStoreHelper
import app.model.CacheDuration
import app.model.Trail
import backend.BackendServer
import com.velvefen.data.model.ListResponse
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkTasksTest {
    @get:Rule
    val dir = TemporaryFolder()
    lateinit var server: BackendServer

    /**
     * JUnit makes a new instance for each test, so these result fields start empty in every test.
     */
    private var body: String? = null
    private var fromCache: Any? = null
    private var error: String? = null
    private val onError: (Any?) -> Unit = { error = it as String }
    /**
     * The second argument is recorded as fromCache; the Sign test expects false for a fresh reply
     * and true for one answered from the store.
     */
    private val onSuccess: (Any?, Any?) -> Any? = { b, flag -> body = b as String; fromCache = flag }

    @Before
    fun setUp() {
        // The store's helper is a process-wide singleton; each test has a new app and database
        KvStoreHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The device is online: its network gets internet, which the app's network listener sees
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
        server = BackendServer(dir.root)
        // Rating i and a tag by parity: t12 is rated 12 and tagged lake, which the first test
        // checks.
        for (i in 1..12) {
            server.addTrail(JSONObject().put("Id", "t$i").put("Title", "Trail $i").put("Rating", i)
                .put("Tags", JSONArray().put(if (i % 2 == 0) "lake" else "forest")))
        }
        ApiRequests.host = server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Returns at the deadline without failing, so a timeout shows up as the next assertion
     * failing.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun hotPage(page: Int) = ApiRequests.createRequest(
        ApiRequests.trailListUrl, "hot", mapOf("Lat" to 30.0, "Lon" to 120.0, "PageNo" to page),
        "list-hot-$page", CacheDuration.MINUTE, 10
    )

    @Test
    fun homeFeedPageComesBackFromTheBackend() {
        NetworkTasks.fetchWithCache(hotPage(0), onError, onSuccess)
        await { body != null || error != null }
        val page = Json { ignoreUnknownKeys = true }.decodeFromString(ListResponse.serializer(Trail.serializer()), body!!)
        assertEquals(200, page.retCode)
        assertEquals(1, page.hasMore)
        // Trails come back by rating, highest first. Page 0 holds 10 of the 12, and hasMore is 1.
        assertEquals(listOf(12, 11, 10), page.list.take(3).map { it.rating })
        assertEquals("Trail 12", page.list[0].title)
        assertEquals(listOf("lake"), page.list[0].tags)
        assertEquals(10, page.list.size)
    }

    @Test
    fun sameSignIsAnsweredFromTheCache() {
        // The first fetch of page 1 has nothing stored, so the reply comes from the network and
        // fromCache is false.
        NetworkTasks.fetchNetwork(hotPage(1), onError, onSuccess)
        await { body != null }
        val first = body
        assertEquals(false, fromCache)
        // Cleared so the await below waits for the second reply instead of seeing the first.
        body = null
        // The app sends the stored Sign; the unchanged page comes back as 304 and the stored body is used
        NetworkTasks.fetchNetwork(hotPage(1), onError, onSuccess)
        await { body != null || error != null }
        assertEquals(first, body)
        assertEquals(true, fromCache)
    }

    @Test
    fun formReplyIsDecrypted() {
        var plain: String? = null
        // An action the backend does not know: its encrypted reply still reaches the caller decrypted
        NetworkTasks.postForm(ApiRequests.createTrailRequest("no_such_action", mapOf("Id" to "t1")), onError) { _, text -> plain = text as String }
        await { plain != null || error != null }
        // The decrypted text is JSON whose RetCode is 404 for the unknown action.
        assertEquals(404, JSONObject(plain!!).getInt("RetCode"))
    }

    @Test
    fun failedRequestReportsItsError() {
        // The server is stopped before the request, so the connection is refused.
        server.shutdown()
        NetworkTasks.fetchRequest(hotPage(0), onError, onSuccess)
        await { error != null }
        assertTrue(error, error!!.startsWith("Http Error: java.net.ConnectException"))
    }

    @Test
    fun remoteConfigComesFromTheBackendAndAFailedLoadKeepsTheStoredCopy() {
        server.config.put("AppRating", JSONObject().put("Threshold", 5))
        val config = RemoteConfig()
        // load runs asynchronously; loading turns false when it ends.
        config.load()
        await { !config.loading }
        // The expected 5 is the threshold put into the server's config above.
        assertEquals(5, config.c(20, "AppRating", "Threshold"))
        server.shutdown()
        // refreshing is set before a load that fails because the server is down; the failed load
        // must clear it.
        config.refreshing = true
        config.load()
        await { !config.loading }
        assertEquals(false, config.refreshing)
        // A new RemoteConfig still reads 5, so the first load was stored and the failed one did
        // not overwrite it.
        assertEquals(5, RemoteConfig().c(20, "AppRating", "Threshold"))
    }
}
