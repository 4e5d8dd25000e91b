/*
 * Handles a click on a TrailDetailFragment control, with the action picked by the kind fixed at
 * construction. Most branches first read the fragment's current trail and do nothing when it is
 * null. Depending on the kind, a branch copies the shown id, opens a 3D view, shows a lap sheet,
 * sends the trail through a login-gated task or opens the more menu.
 */
package app.trail

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import databinding.TrailDetailBinding
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.debug.DebugSettings
import app.cronet.ipc.ListUtils
import com.velvefen.data.model.LapInfo as Lap
import app.trail2.LapListFragment
import com.bumptech.glide.d_2
import com.velvefen.hikely.R
import kotlinx.serialization.builtins.ListSerializer

/**
 * Any kind outside 0 to 5 falls through to the else branch.
 */
class ClickHandler2(private val fragment: TrailDetailFragment, kind: Int) : View.OnClickListener {
    @JvmField
    val kind: Int = kind

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // substring(1) drops the first displayed character, so "#123" becomes "123"; empty
                // text or a null binding throws here.
                val trailId = (fragment.binding!! as TrailDetailBinding).trailIdText.getText().toString().substring(1)
                fragment.requireContext().getSystemService(ClipboardManager::class.java).setPrimaryClip(
                    ClipData.newPlainText("text_label", trailId)
                )
                d_2.K("路线Id已复制到剪贴板")
            }
            1 -> {
                val trail = fragment.trail
                if (trail != null) {
                    val openDisplay = fragment.requireActivity()
                    // The new fragment gets no arguments, so the trail is handed over through the
                    // shared DebugSettings.selectedTrail.
                    DebugSettings.selectedTrail = trail
                    // This local shadows the fragment property, so inside this branch `fragment`
                    // means the new Hiking3DFragment.
                    val fragment = Hiking3DFragment()
                    val fragmentManager = openDisplay.supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    // add rather than replace keeps the detail view underneath.
                    fragmentTransaction.add(R.id.main_container, fragment)
                    if (!fragmentTransaction.isAddToBackStackAllowed) {
                        throw IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.")
                    }
                    // The back stack entry lets Back pop the 3D view.
                    fragmentTransaction.addToBackStack(null)
                    // This still commits after the activity has saved its state, at the risk of
                    // losing the transaction on restore.
                    fragmentTransaction.commitAllowingStateLoss()
                }
            }
            2 -> {
                // This is tracked on every click, even when no sheet follows.
                EventTracker.trackUserAction("LapSheet")
                val trail2 = fragment.trail
                if (trail2 != null && trail2.getLapInfos().isEmpty().not()) {
                    val lapInfos = trail2.getLapInfos()
                    // The laps reach the sheet as one JSON string under the "laps" key.
                    val jsonArray = DebugSettings.json.encodeToString(ListSerializer(Lap.serializer()), lapInfos)
                    val bottomSheetDialogFragment = LapListFragment()
                    val args = Bundle()
                    args.putString("laps", jsonArray)
                    bottomSheetDialogFragment.arguments = args
                    bottomSheetDialogFragment.show(fragment.requireActivity().supportFragmentManager, "LapSplitsSheet")
                }
            }
            3 -> {
                val trail3 = fragment.trail
                if (trail3 != null) {
                    // Trails with no id take the local path tagged "Detail". Others proceed only
                    // with hasExtraSegments and at least two coordinates, and null coordinates
                    // throw.
                    if (trail3.hasNoId()) {
                        ListUtils.handleLocalTrail(fragment.requireActivity(), trail3, "Detail")
                    } else if (fragment.hasExtraSegments && trail3.coordinates!!.size > 1) {
                        val activity2 = fragment.requireActivity()
                        val callback = PhotoUploadCallback2(0, trail3, fragment)
                        val loginTask = c0.OpenNavigation(activity2, trail3, callback, null)
                        // The prepared task is not run directly but handed to ensureLogin together
                        // with the activity.
                        CallbackExecutor.ensureLogin(activity2, loginTask)
                    }
                }
            }
            // Kinds 4 and 5 both open the more menu, anchored on the clicked view.
            4 -> {
                fragment.showMoreMenu(view)
            }
            5 -> {
                fragment.showMoreMenu(view)
            }
            else -> {
                val trail4 = fragment.trail
                // Only a trail that TrailDetailFragment.isCurrentTrail accepts gets the
                // login-gated action.
                if (trail4 != null && TrailDetailFragment.isCurrentTrail(trail4)) {
                    val trailActionLoginCallback = TrailActionCallback(trail4, fragment)
                    CallbackExecutor.ensureLogin(fragment.requireActivity(), trailActionLoginCallback)
                }
            }
        }
    }
}
