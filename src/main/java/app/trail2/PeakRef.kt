package app.trail2

/** A reference peak marked on the altitude chart: its name and height in metres. */
data class PeakRef(val name: String, val altitude: Int)
