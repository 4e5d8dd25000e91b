package app.actionbar

import android.view.View

/** An action bar drawn in [containerView]; its show/hide animation redraws the container's parent. */
class ActionBarImpl(val containerView: View)
