/*
 * Exercises LocationHelper's one-shot location request against Robolectric's shadow
 * LocationManager. freshManager clears the static manager and initialises it again, so each test
 * starts without a pending request. callback records every (location, error) pair in results, so
 * the size of results counts how many times it was called. Without permission an error comes back
 * at once. With fine location granted, GPS enabled and no cached fix, the request waits until a
 * simulated fix arrives. That fix is then delivered, written to SharedPrefs, and singleCallback is
 * cleared.
 */
package app.location2

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = ArrayList<Pair<Location?, Any?>>()
    private val callback: (Any?, Any?) -> Any? = { loc, error -> results.add(loc as Location? to error) }

    @Before
    fun freshManager() {
        LocationHelper.locationManager = null
        LocationHelper.initLocationManager(app)
    }

    @Test
    fun withoutPermissionReportsErrorElseAFreshGpsFixArrivesAndIsKept() {
        LocationHelper.requestLocation(app, true, false, callback)
        assertNull(results.single().first)
        // The error is compared with the exact message string the helper passes to the callback.
        assertEquals("没有定位权限，无法请求位置信息。", results.single().second)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        LocationHelper.requestLocation(app, true, false, callback)
        assertEquals(1, results.size) // no cached fix: waits for a new one

        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.15; altitude = 12.0 }
        shadowOf(manager).simulateLocation(fix)
        // Draining the main looper delivers the simulated fix to the waiting request.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(30.25, results[1].first!!.latitude, 1e-9)
        assertNull(results[1].second)
        // The default of 0.0 would be read back if nothing had been stored, so 120.15 shows that
        // the fix's longitude was saved.
        assertEquals(120.15, SharedPrefs.getDouble("LAST_POS_LON", 0.0), 1e-9)
        assertNull(LocationHelper.singleCallback)
    }
}
