// Stands in for Mapbox's map SDK (renderer): the user's consent to geofencing (passed along only).
package com.mapbox.maps.geofencing

interface MapGeofencingConsent
