package app.cronet.ipc

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.common.AppUtils
import app.model.Trail

/** Opens [trail]'s detail page; [section], [subSection] and [from] say where it was opened from. */
fun ListUtils.openTrail(context: Context, trail: Trail, section: String = "Unknown", subSection: String = "Unknown", from: String = "Unknown") =
    AppUtils.openTrailDetail(context as FragmentActivity, trail, section, subSection, from)

/** Opens one of the user's own trails from the list page [subSection]; [from] is the trail's id. */
fun ListUtils.openUserTrail(context: Context, trail: Trail, subSection: String, from: String) =
    openTrail(context, trail, "Mine", subSection, from)
