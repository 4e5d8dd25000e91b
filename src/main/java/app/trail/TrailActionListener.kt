/*
 * Acts as a two-argument callback chosen by kind. Kind 0 passes p2 as a Long and p1 as a Boolean
 * to postSetHeight. Any other kind reads an action Bundle and, for a delete that carries a trail
 * id, posts a DelayedUiAction on the main handler 200 ms later.
 */
package app.trail

import android.os.Bundle
import com.velvefen.hikely.MyApplication

class TrailActionListener(private val owner: TrackDetailFragment, private val kind: Int) :
    (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> owner.postSetHeight(p2 as Long, p1 as Boolean)
            else -> {
                val action = p2 as Bundle
                // A missing act_type defaults to an empty string, so it never matches "delete".
                val actType = action.getString("act_type", "")
                val trailId = action.getString("trail_id")
                // A deleted trail schedules a delayed action on the owner
                if (actType == "delete" && trailId != null) {
                    MyApplication.mainHandler.postDelayed(
                        DelayedUiAction(
                            owner,
                            1
                        ), 200
                    )
                }
            }
        }
        return Unit
    }
}
