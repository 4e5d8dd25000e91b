package app.support

/** Frame listener of an action bar's show/hide animation (app.ViewAnimationListener kind 0). */
class ActionBarUpdateListener(val actionBar: Any?)
