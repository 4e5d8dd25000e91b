/*
 * Reports the outcome of a trail import as a trail or as a failure with optional detail text.
 * toDisplayString checks trail first, so a present trail yields the success string whatever
 * failure holds; otherwise the failure, or null, selects a reason string.
 */
package app.geo

import app.model.Trail
import app.res.StringResources

data class TrailImportResult(
    val trail: Trail? = null,
    val failure: ImportFailure? = null,
    val detail: String? = null
) {
    fun toDisplayString(): String {
        if (trail != null) return StringResources.getString(2131755677)

        val reason = when (failure) {
            null -> StringResources.getString(2131755669)
            ImportFailure.OpenStreamFailed -> StringResources.getString(2131755675)
            ImportFailure.NoTrackPoints -> StringResources.getString(2131755672)
            ImportFailure.UnsupportedFormat -> StringResources.getString(2131755674)
            ImportFailure.GpxRouteNotSupported -> StringResources.getString(2131755671)
            ImportFailure.InvalidKmz -> StringResources.getString(2131755670)
            ImportFailure.ParseError -> StringResources.getString(2131755673)
        }
        return detail?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { StringResources.formatString(2131755676, reason, it) }
            ?: reason
    }
}
