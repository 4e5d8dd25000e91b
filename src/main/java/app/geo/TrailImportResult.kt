package app.geo

import app.model.Trail
import res.StringResources

data class TrailImportResult(
    val trail: Trail? = null,
    val error: ImportFailure? = null,
    val detail: String? = null
) {
    /**
     * A present trail means success and wins over any error or detail set alongside it.
     */
    fun toDisplayString(): String {
        if (trail != null) return StringResources.getString(2131755677)

        // A null error without a trail still yields a generic failure text rather than an empty
        // string.
        val reason = when (error) {
            null -> StringResources.getString(2131755669)
            ImportFailure.MISSING_FILE -> StringResources.getString(2131755675)
            ImportFailure.EMPTY_FILE -> StringResources.getString(2131755672)
            ImportFailure.UNSUPPORTED_FORMAT -> StringResources.getString(2131755674)
            ImportFailure.ACCURACY_TOO_LOW -> StringResources.getString(2131755671)
            ImportFailure.TRAIL_TOO_LONG -> StringResources.getString(2131755670)
            ImportFailure.STORAGE_FAILURE -> StringResources.getString(2131755673)
        }
        // Detail is appended only when it has non-blank text after trimming; otherwise the bare
        // reason is returned.
        return detail?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { StringResources.formatString(2131755676, reason, it) }
            ?: reason
    }
}
