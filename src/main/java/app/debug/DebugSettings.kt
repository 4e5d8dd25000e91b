/*
 * A process-wide singleton of mutable fields that live as long as the process does. Nothing in
 * this object clears them, so a handoff field keeps its last trail until another screen overwrites
 * it, and it must be set before the next screen reads it.
 */
package app.debug

import androidx.lifecycle.MutableLiveData
import app.model.Trail
import app.model.TrailList
import app.model.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json

/**
 * App-wide holder: the shared Json, debug switches, observable flags, and the objects one screen
 * hands to the next one it opens (set just before the fragment is created, read in its onCreate).
 */
object DebugSettings {
    /**
     * ignoreUnknownKeys lets replies with extra fields decode instead of failing.
     */
    @JvmField
    val json = Json { ignoreUnknownKeys = true }

    /**
     * A plain switch; debugFlag is a separate observable flag, and nothing here keeps the two in
     * step.
     */
    var debugMode = false
    val debugFlag = MutableStateFlow(false)
    /** Whether the navigation screen shows (the tracker pushes its figures only then). */
    val red get() = app.screen.NavigationScreen.instance.visible
    /**
     * Starts false; like the next two, the initial value reaches an observer as soon as it becomes
     * active.
     */
    val showPermissionDot = MutableLiveData(false)
    /**
     * The starting tab index, 0 by default.
     */
    val initialTabData = MutableLiveData(0)
    val refreshData = MutableLiveData(false)

    /** Trail shown by the 3D screen. */
    var selectedTrail: Trail? = null
    /** Trail the navigate screen follows. */
    var currentTrail: Trail? = null
    /** Trail handed to the track editor. */
    var pendingTrail: Trail? = null
    /** Trail handed to the track detail screen. */
    var sampleTrail: Trail? = null
    /** Trail handed to the save/edit form. */
    var tempTrail: Trail? = null
    /** Trail list handed to the list page. */
    var selectedList: TrailList? = null

    /** User handed to the profile editor. */
    @JvmField
    var pendingUser: User? = null
}
