package effects

import android.view.ViewGroup

/** Runs the view transitions of the fragments in one [container]. */
class EffectsController(val container: ViewGroup)
