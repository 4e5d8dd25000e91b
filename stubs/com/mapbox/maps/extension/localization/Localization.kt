// Stands in for Mapbox's map SDK (renderer): label localization; the style keeps the locale.
package com.mapbox.maps.extension.localization

import com.mapbox.maps.Style
import java.util.Locale

fun Style.localizeLabels(locale: Locale) {
    // Only stores the locale on the style; Mapbox's localizeLabels rewrites the text fields of the
    // style's symbol layers instead.
    labelsLocale = locale
}
