/*
 * Handles taps on the feedback screen, with the action code fixed at construction choosing the
 * behavior. Code 0 shows or hides the contact field; any other code checks connectivity and
 * message length, clears the input and keyboard, then posts a form request carrying the message,
 * contact and device details. Every path dereferences the fragment's binding with !!, so clicks
 * must arrive while the view exists. The view model's sending flag is set before posting, so no
 * second request starts while it stays true.
 */
package app.feedback

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.boundary.ApiRequests
import app.callbacks.ActionCallback
import app.boundary.CallbackExecutor
import app.boundary.CameraListener
import app.boundary.MultiActionHandler
import app.res.StringResources
import app.map2.LogLevel
import app.location2.NetworkTasks
import app.request.ApiRequest
import app.trail.FailureCallback
import app.trail.TrailEditAction
import java.util.TimeZone

class FeedbackClickListener(
    val fragment: FeedbackFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Action 0 flips hasLoaded and mirrors it in the contact field: false becomes true
                // and the field turns VISIBLE, and a second tap sets GONE, which also removes the
                // field's space from the layout.
                fragment.hasLoaded = !fragment.hasLoaded
                fragment.binding!!.contactInput.visibility = if (fragment.hasLoaded) View.VISIBLE else View.GONE
            }

            else -> {
                // When the connected flag is false nothing is read or cleared; the network_error
                // string is passed with LogLevel.Error and the click ends.
                if (!com.bumptech.glide.e_2.n().connected) {
                    com.bumptech.glide.d_2.H(LogLevel.Error, StringResources.getString(app.feedback.R.string.network_error))
                    return
                }
                val content = fragment.binding!!.etMessage.text.toString().trim().toString()
                // Length is measured after trimming, so "  abc  " counts as 3 and is rejected with
                // the warning, while "abcd" passes.
                if (content.length <= 3) {
                    com.bumptech.glide.d_2.H(LogLevel.Warning, StringResources.getString(app.feedback.R.string.content_length_warning))
                    return
                }
                val contact = fragment.binding!!.contactInput.text.toString().trim().toString()
                // The message box is cleared and the keyboard hidden before the sending check
                // below, so this happens even when no new request is started.
                fragment.binding!!.etMessage.text?.clear()
                val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(fragment.binding!!.etMessage.windowToken, 0)
                fragment.binding!!.etMessage.clearFocus()

                val viewModel = fragment.viewModel
                val onSuccess = ActionCallback(27)
                val onDone = FailureCallback(2)
                if (!content.isBlank()) {
                    // Only one feedback request may be in flight at a time
                    if (viewModel.sending.value != true) {
                        viewModel.sending.value = true
                        val successCallback = TrailEditAction(viewModel, content, onSuccess, 1)
                        val failureCallback = MultiActionHandler(5, viewModel, onDone)
                        // Build fields that are null are sent as "unknown"; all values are read at
                        // the moment of the click.
                        val params = mapOf(
                            "AppId" to 101,
                            "Message" to content,
                            "Contact" to contact,
                            "SVer" to com.bumptech.glide.c_2.z(),
                            "Ver" to com.bumptech.glide.c_2.y(),
                            "Channel" to "Official",
                            "OSVer" to (Build.VERSION.RELEASE ?: "unknown"),
                            "Language" to com.bumptech.glide.d_2.y(),
                            "TimeZone" to TimeZone.getDefault().id,
                            "Uid" to CallbackExecutor.getUserId(),
                            "Did" to com.bumptech.glide.d_2.u(),
                            "Brand" to (Build.BRAND ?: "unknown"),
                            "Device" to (Build.MODEL ?: "unknown"),
                            "Network" to com.bumptech.glide.e_2.n().transport.toString(),
                        )
                        val request = ApiRequest()
                        request.url = ApiRequests.endpoint
                        request.action = "feedback"
                        request.params = params
                        // failureCallback is handed to postForm both on its own and inside the
                        // CameraListener wrapper alongside successCallback.
                        NetworkTasks.postForm(request, failureCallback, CameraListener(3, failureCallback, successCallback))
                    }
                }
                return
            }
        }
    }
}
