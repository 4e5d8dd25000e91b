/*
 * Pairs a drawable with the fraction of it drawn while fading.
 */
package app.overlay

import android.graphics.drawable.Drawable

/** A drawable faded in or out over a view; [fadeProgress] is the fraction shown (0..1). */
class FadeOverlay(val drawable: Drawable) {
    var fadeProgress = 0f
}
