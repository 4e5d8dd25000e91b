package app.trail

import androidx.fragment.app.FragmentActivity
import app.cronet.ipc.ListUtils
import app.model.Trail

/** Navigates a trail kept on the device; unlike a published one it needs no sign-in. [from] names the page. */
fun ListUtils.handleLocalTrail(activity: FragmentActivity, trail: Trail, from: String) =
    c0.e_2(activity, trail, null, null).onResult(true)
