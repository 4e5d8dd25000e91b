// Stands in for Mapbox's map SDK (renderer): the map's telemetry module (passed along only; nothing
// is sent).
package com.mapbox.maps.module

/**
 * Declares no members, unlike Mapbox's MapTelemetry, which declares calls such as the app user
 * turnstile event.
 */
interface MapTelemetry
