package app.callbacks

import android.view.View
import app.cronet.ipc.ListUtils
import app.trail2.DetailAction
import ui.UiUtils

/** A popup menu at [anchor] with [items] (the list pages' more-menus). */
fun ListUtils.showPopupMenu(anchor: View, items: List<DetailAction>) = UiUtils.showPopupMenu(anchor, items)
