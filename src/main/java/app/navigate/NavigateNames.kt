package app.navigate

import app.trail2.GpsDetailsSheet

/** A compass heading as whole degrees and one of eight directions. */
fun GpsDetailsSheet.Companion.formatDirection(degrees: Float): String? = formatBearing(degrees.toDouble())
