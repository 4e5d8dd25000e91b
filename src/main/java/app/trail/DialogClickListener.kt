/*
 * Dialog button handler whose action code picks the response. Code 0 opens the route editor with
 * the built trail, code 1 rechecks connectivity, and any other code invokes target as
 * D4.LeaveScreen.
 */
package app.trail

import android.content.DialogInterface
import app.cronet.ipc.ListUtils

class DialogClickListener(
    val action: Int,
    val target: Any?
) : DialogInterface.OnClickListener {
    /**
     * The pressed button index i is unused. target is cast separately in each branch, so a target
     * of the wrong type throws ClassCastException.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        when (action) {
            0 -> {
                val t = target as RoutePlanFragment
                val activity = t.requireActivity()
                val viewModel = t.viewModel
                ListUtils.openRouteEditor(activity, viewModel.buildTrail(), "RoutePlan")
            }
            1 -> {
                (target as RoutePlanFragment).checkConnectivity()
            }
            else -> {
                (target as D4.LeaveScreen).invoke()
            }
        }
    }
}
