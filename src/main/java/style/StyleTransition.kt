/*
 * Copies both values once; later changes to the builder don't reach it.
 */
package style

import transition.TransitionBuilder

/** A style property's transition: its duration and delay, in milliseconds. */
class StyleTransition(builder: TransitionBuilder) {
    val duration = builder.duration
    val delay = builder.delay
}
