// Stands in for Mapbox's map SDK (common): whether the app's lifecycle is being watched.
package com.mapbox.common

enum class LifecycleMonitoringState { STARTED, STOPPED }
