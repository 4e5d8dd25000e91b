/*
 * Dispatches two-argument response callbacks to one of six handlers chosen by kind: the satellite
 * load, a live-track update, a request whose success refreshes the trail list, feedback sending,
 * the altitude and sun-time label, and remote trail page loading. target and extra are cast
 * differently for each kind, so a mismatched kind or argument type throws ClassCastException.
 * Kinds 0 to 3 parse the second argument, kind 4 reads a Location from the first, and the last
 * branch decodes the first.
 */
package app.boundary

import android.location.Location
import android.view.View
import app.debug.DebugSettings
import app.io.DispatchingAction
import app.gpx.MyLocationFragment
import app.gpx.RemoteTrailRequest
import app.gpx.RemoteTrailSnapshot
import app.gpx.TrailFragment
import app.map.search.TrailListViewModel
import app.util.NumberUtils
import com.velvefen.data.model.ListResponse
import app.model.Trail
import app.request.ApiRequest
import app.geo.SunTimeCalculator
import app.trail.TrailEditAction
import com.velvefen.hikely.LiveTrackWatchActivity
import org.json.JSONObject

class CameraListener(val kind: Int, val target: Any?, val extra: Any?) : (Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?) {
        when (kind) {
            0 -> {
                val encryptStr = first as String
                val plainStr = second as String
                (target as SatelliteState).apply {
                    // busy is raised before load runs, and ready is cleared only after load
                    // returns.
                    busy = true
                    load(extra as ApiRequest, plainStr, true)
                    ready = false
                }
            }
            1 -> {
                val unusedStr = first as String
                val plainStr = second as String
                // extra, if given, runs after this block whether or not the response parsed.
                with (target as LiveTrackWatchActivity) {
                    // Cleared first, so it is reset whatever the response holds.
                    requestPending = false
                    var json: JSONObject? = null
                    try {
                        json = JSONObject(plainStr)
                    } catch (e: Exception) {
                        // a malformed response is ignored
                    }
                    if (json != null) {
                        val code = json.optInt("RetCode", 0)
                        // Only RetCode 200 leads to an update. A missing RetCode reads as 0, and a
                        // missing Data reaches handleUpdate as null.
                        if (code == 200) {
                            handleUpdate(json.optJSONObject("Data"))
                        }
                    }
                }
                (extra as DispatchingAction?)?.invoke()
            }
            2 -> {
                val encryptStr = first as String
                val decryptStr = second as String
                val response = com.bumptech.glide.c_2.M(decryptStr)
                val cb = target as (Boolean, String?) -> Unit
                // A null parse result and a non-200 code both fail through cb. On success, extra
                // runs before cb(true), and the trail list is refreshed last.
                if (response == null) {
                    cb.invoke(false, "Parse failed")
                } else if (response.retCode != 200) {
                    cb.invoke(false, response.message)
                } else {
                    (extra as () -> Unit).invoke()
                    cb.invoke(true, response.message)
                    TrailListViewModel.instance.refreshTrails(true)
                }
            }
            3 -> {
                val debouncer = target as TapDebouncer
                val unusedStr = first as String
                val plainStr = second as String
                // Decode failures and non-200 replies both reach the debouncer as a message; only
                // RetCode 200 reaches the TrailEditAction.
                val object_ = try {
                    JSONObject(plainStr)
                } catch (e: Exception) {
                    debouncer.invoke("Decode error: ${e.message}")
                    return
                }
                val retCode = object_.optInt("RetCode", 0)
                if (retCode == 200) {
                    // Without LastId the current epoch seconds are used; for example, 12_345_678
                    // ms gives 12_345.
                    val lastId = object_.optLong("LastId", System.currentTimeMillis() / 1000)
                    (extra as TrailEditAction).invoke(lastId)
                } else {
                    val message = object_.optString("Message", "Feedback send failed")
                    debouncer.invoke(message)
                }
            }
            4 -> {
                val loc = first as Location?
                val text = second as String?
                val friend = target as MyLocationFragment
                // Requires a bound view and a fix that has an altitude; otherwise the label is
                // left unchanged.
                if (friend.binding != null && loc != null && loc.hasAltitude()) {
                    val pt = extra as Location
                    // Sun times come from the extra location's coordinates, not from loc. A
                    // missing sunrise or sunset shows as --:--.
                    val info = SunTimeCalculator.computeSunTimes(pt.latitude, pt.longitude)
                    val altText = NumberUtils.roundTo(loc.altitude, 1)
                    val sunrise = info.sunrise?.format(info.formatter) ?: "--:--"
                    val sunset = info.sunset?.format(info.formatter) ?: "--:--"
                    val label = "海拔:${altText} 日出:${sunrise} 日落:${sunset}"
                    friend.binding!!.labelText.setText(label)
                }
            }
            else -> {
                val content = first as String
                // The cast only checks that second is a Boolean; its value is not read.
                second as Boolean
                val req = extra as RemoteTrailRequest
                val fr = target as TrailFragment
                // A response whose request is no longer pendingLoad is dropped, so an older page
                // cannot overwrite a newer one.
                if (fr.binding != null && fr.pendingLoad == req) {
                    // Cleared before decoding, so a decode failure has already ended the pending
                    // load when handleLoadResult runs.
                    fr.pendingLoad = null
                    if (req.append) {
                        fr.progressBar?.visibility = View.GONE
                    } else {
                        fr.emptyView?.visibility = View.GONE
                    }
                    val decoded: ListResponse<Trail> = try {
                        DebugSettings.json.decodeFromString(ListResponse.serializer(Trail.serializer()), content)
                    } catch (e: Exception) {
                        fr.handleLoadResult(req, e.message ?: "Decode error")
                        return
                    }
                    fr.errorView?.visibility = View.GONE
                    val uid = req.userId
                    // appending to the same user's list keeps the already loaded trails
                    val merged = if (req.append && fr.selection?.userId == uid) {
                        fr.selection!!.trails + decoded.list
                    } else {
                        decoded.list
                    }
                    // A request for page 2 stores 3 as the next page. hasMore counts as true only
                    // when it equals 1.
                    fr.selection = RemoteTrailSnapshot(uid, merged, req.pageNo + 1, decoded.hasMore == 1)
                    fr.loadTrailLists(true)
                }
            }
        }
    }
}
