package adapter

import android.view.View

/** A view that an animation shows, then leaves at the visibility it restores. */
open class AnimHolder(val view: View)
