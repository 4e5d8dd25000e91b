// Stands in for Mapbox's map SDK (renderer): one animated camera value and the kind of value it is.
package animators

import animation.TargetKind

interface AnimationTarget {
    fun getAnimatedValue(): Any?

    fun kind(): TargetKind
}
