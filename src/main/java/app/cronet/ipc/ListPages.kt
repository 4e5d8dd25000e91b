package app.cronet.ipc

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.common.AppUtils
import app.model.Trail
import app.trail2.DetailAction
import ui.UiUtils

// The list helpers that open pages; kept out of ListUtils so it builds without those pages.

/** Opens [trail]'s detail page; where it was opened from stays "Unknown" unless given. */
fun ListUtils.openTrail(activity: FragmentActivity, trail: Trail, section: String = "Unknown", subSection: String = "Unknown", from: String = "Unknown") =
    AppUtils.openTrailDetail(activity, trail, section, subSection, from)

/** A popup menu at [anchor] with [items]. */
fun ListUtils.showPopupMenu(anchor: View, items: List<DetailAction>) = UiUtils.showPopupMenu(anchor, items)
