/*
 * Loads a cover image with Glide from a local BackendServer, and checks that the app's own loader
 * serves GlideUrl models. The stub PNG is copied under the path the server serves, and the
 * server's address becomes ApiRequests.host. The request is then polled for up to ten seconds
 * while the main looper is drained. tearDown resets Glide so the next test builds its registry
 * afresh.
 */
package app.io

import android.os.Looper
import app.boundary.ApiRequests
import backend.BackendServer
import com.bumptech.glide.Glide
import com.bumptech.glide.f_2
import com.bumptech.glide.load.model.GlideUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageLoadTest {
    @get:Rule
    val dir = TemporaryFolder()

    @After
    fun tearDown() = Glide.tearDown()

    @Test
    fun coverIsFetchedThroughTheAppsStack() {
        // The copy goes into the server's data root under res/cover, matching the path the URL
        // asks for.
        File("stubs/backend/data/res/cover/lakeside.png").copyTo(File(dir.root, "res/cover/lakeside.png"))
        val server = BackendServer(dir.root)
        ApiRequests.host = server.start()
        try {
            val context = RuntimeEnvironment.getApplication()
            val url = "${f_2.p().a()}/res/cover/lakeside.png"
            val image = Glide.with(context).asBitmap().load(url).submit()
            val end = System.currentTimeMillis() + 10_000
            while (!image.isDone && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // 16 is the width of the stub image, so the bitmap really came from the server.
            assertEquals(16, image.get().width)
            // The manifest's module replaced Glide's own URL loader with the app's
            assertTrue(Glide.get(context).registry.getModelLoaders(GlideUrl(url)).single() is SwitchModelLoader)
        } finally {
            // The server is shut down even when an assertion above fails.
            server.shutdown()
        }
    }
}
