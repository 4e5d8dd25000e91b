package app.trail

import androidx.fragment.app.FragmentActivity
import app.cronet.ipc.ListUtils
import app.model.Trail

/** Saves a trail kept on the device: opens the trail form on it, to save or publish; [from] names the page. */
fun ListUtils.handleLocalTrail(activity: FragmentActivity, trail: Trail, from: String) =
    ListUtils.openTrailEditor(activity, trail, from)
