package app.trail

/** What the map camera should do; raised by the tracking controller, handled by the navigate screen. */
enum class NavEventType { INIT_MAP_CAMERA, UPDATE_CAMERA_HEADING }

/** A camera request; [id] grows with each request so equal requests still emit. */
data class NavEvent(val id: Int, val kind: NavEventType)
