/*
 * Lets track detail code use MapBinding under its own names. The alias and both extension getters
 * only return MapBinding's photo views and add no state.
 */
package app.binding

import android.widget.HorizontalScrollView
import android.widget.LinearLayout

/** The track detail page's views (TrackDetailFragment binds MapBinding). */
typealias TrackDetailBinding = MapBinding

/** The strip of photo thumbnails, whose children ViewRunnable(index, 2, fragment) centres in [tabScroller]. */
val MapBinding.tabStrip: LinearLayout get() = photoList

val MapBinding.tabScroller: HorizontalScrollView get() = photoScroll
