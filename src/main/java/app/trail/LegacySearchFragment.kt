/*
 * Maps the names source, paramType and query onto the list page's own fields, read on every
 * access.
 */
package app.trail

/** The list page of one trail list; ForwardingHandler opens a picked trail with its source. */
typealias LegacySearchFragment = TrailListFragment

/** Where the page was opened from: section, sub-section and parameter. */
val LegacySearchFragment.source: String get() = sourceSection
val LegacySearchFragment.paramType: String get() = sourceSubSection
val LegacySearchFragment.query: String get() = sourceParam
