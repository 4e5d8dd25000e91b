package effects

import androidx.fragment.app.Fragment

/** A pending change of a fragment's view: the [fragment] and the visibility its view ends in ([finalState]). */
class Controller(val fragment: Fragment, val finalState: Int)
