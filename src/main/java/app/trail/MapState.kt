package app.trail

/** Where the footprint map is in loading its boundary packages. */
enum class MapState { LOADING_DATA, LOADING_PACKAGE, DECODING_OVERVIEW, READY, LIST_ONLY, LOAD_FAILED }

/** The map's load stage under the name the footprint view model uses. */
typealias LoadStage = MapState
