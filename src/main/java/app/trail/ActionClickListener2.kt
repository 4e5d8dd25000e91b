/*
 * Handles taps on controls of an ExploreFragment, with the action code given to the constructor
 * choosing what a tap does. The responses are: switching the main activity's tab, starting
 * navigation behind a login check, showing a message dialog, toggling the fragment's sheet, or
 * switching the view model's scope between country and city. Code 0 and any code outside 0 to 5
 * test the same current-trail value but act in opposite ways.
 */
package app.trail

import android.view.View
import app.boundary.CallbackExecutor
import app.common.AppUtils
import app.res.StringResources
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velvefen.hikely.MainActivity

class ActionClickListener2(private val fragment: ExploreFragment,
                           private val action: Int

) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.action) {
            0 -> {
                // An empty current-trail value sends the user to tab 0 and reloads that page. A
                // non-empty value goes to navigation through the login check.
                val currentTrailJSON = ExploreFragment.currentTrailJson()
                if (currentTrailJSON.isEmpty()) {
                    val activity = this.fragment.requireActivity()
                    // The tab switch happens only when the host is MainActivity. On any other
                    // activity this branch does nothing.
                    if (activity is MainActivity) {
                        AppUtils.updateStatusBar(activity, true)
                        val page = activity.getTabFragment(0)
                        activity.setNavigationSel(0)
                        page.refresh()
                    }
                } else {
                    val activity = this.fragment.requireActivity()
                    // The navigation action is built with the activity and three nulls, and is
                    // handed to ensureLogin together with the activity.
                    CallbackExecutor.ensureLogin(
                        activity,
                        c0.OpenNavigation(activity, null, null, null)
                    )
                }
            }

            1 -> {
                AppUtils.updateStatusBar(this.fragment.requireActivity(), false)
            }

            2 -> {
                val builder = MaterialAlertDialogBuilder(this.fragment.requireContext())
                // Builds a dialog with a title, a message and a positive button. Its null listener
                // leaves the button only closing the dialog.
                val title = StringResources.getString(2131755178)
                builder.setTitle(title)
                builder.setMessage(StringResources.getString(2131755177))
                builder.setPositiveButton(StringResources.getString(2131755077), null)
                builder.show()
            }

            3 -> {
                val mSheetBehavior = this.fragment.sheetBehavior

                // State 4 becomes 3, and any other state, 3 included, becomes 4.
                mSheetBehavior.state = if (mSheetBehavior.state == 4) 3 else 4
            }

            4 -> {
                val viewModel = this.fragment.viewModel
                viewModel.switchMode(ScopeType.COUNTRY)
            }

            5 -> {
                val viewModel = this.fragment.viewModel
                viewModel.switchMode(ScopeType.CITY)
            }

            else -> {
                val currentTrailJSON = ExploreFragment.currentTrailJson()
                // This is the reverse of case 0. An empty current-trail value goes through the
                // login check to navigation, and a non-empty one opens tab 3 and reloads it.
                if (currentTrailJSON.isEmpty()) {
                    val activity = this.fragment.requireActivity()
                    CallbackExecutor.ensureLogin(
                        activity,
                        c0.OpenNavigation(activity, null, null, null)
                    )
                } else {
                    val activity = this.fragment.requireActivity()
                    if (activity is MainActivity) {
                        AppUtils.updateStatusBar(activity, true)
                        val page = activity.getTabFragment(3)
                        activity.setNavigationSel(3)
                        page.refresh()
                    }
                }
            }
        }
    }
}
