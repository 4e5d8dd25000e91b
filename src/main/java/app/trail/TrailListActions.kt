package app.trail

import app.common.AppUtils
import app.model.Trail

/** Opens [trail]'s detail page, telling it where the list page itself was opened from. */
fun TrailListFragment.openTrail(trail: Trail) =
    AppUtils.openTrailDetail(requireActivity(), trail, sourceSection, sourceSubSection, sourceParam)
