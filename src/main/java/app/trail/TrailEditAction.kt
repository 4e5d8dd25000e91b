/*
 * A function object whose kind picks one of three jobs, with primary, secondary and tertiary
 * meaning something different for each. Kind 0 compares a trail's original list memberships with
 * the user's new choice and sends one add or delete call per changed list. The calls share a
 * counter and the total count. It then reports a favorite event. Kind 1 runs after a feedback
 * message is sent: it adds a local copy of the message to the view model, moves the stored
 * last-message id forward and invokes a follow-up callback. Any other kind posts a MapViewUiTask
 * to the UI thread of an attached TrailListFragment.
 */
package app.trail

import app.Callback
import app.callbacks.ActionCallback
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.feedback.FeedbackMessage
import app.feedback.FeedbackViewModel
import app.location2.SharedPrefs
import app.map.search.TrailSyncCallback
import app.model.Trail
import app.model.TrailList
import app.trail2.TrailListFragment
import app.request.ApiRequest
import app.update.MapViewUiTask

class TrailEditAction(
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (this.kind) {
            0 -> {
                val selectedLists = value as Set<String>
                val originalLists = primary as Set<String>
                println("Original Lists: $originalLists")
                println("Selected Lists: $selectedLists")

                val trail = secondary as Trail
                val trailId = trail.id
                val originalListsImmutable = originalLists.toSet()
                val selectedListsImmutable = selectedLists.toSet()

                // Plain set differences. Example: original {A,B} and selected {B,C} give add {C}
                // and remove {A}, so totalOperations is 2.
                val listsToAdd = selectedListsImmutable - originalListsImmutable
                val listsToRemove = originalListsImmutable - selectedListsImmutable

                // When the selection is unchanged, no calls are made, but the favorite event below
                // is still reported.
                if (listsToAdd.isNotEmpty() || listsToRemove.isNotEmpty()) {
                    val totalOperations = listsToRemove.size + listsToAdd.size
                    // Shared between all requests to track their completion
                    val counter = kotlin.jvm.internal.Ref.IntRef()
                    listsToAdd.forEach { listName ->
                        EventTracker.trackUserAction("EditTrailList")
                        com.google.android.gms.common.k_2.f(
                            "add_item",
                            listName,
                            trailId,
                            TrailSyncCallback(listName, trailId, counter, totalOperations, 0)
                        )
                    }
                    listsToRemove.forEach { listName ->
                        EventTracker.trackUserAction("EditTrailList")
                        com.google.android.gms.common.k_2.f(
                            "delete_item",
                            listName,
                            trailId,
                            TrailSyncCallback(listName, trailId, counter, totalOperations, 1)
                        )
                    }
                }

                val detailFragment = this.tertiary as TrailDetailFragment
                // The event is reported only for a trail that has an id.
                if (!trail.hasNoId() && trail.id.isNotEmpty()) {
                    EventTracker.reportItemEvent(
                        "fav",
                        "Favorite",
                        trail.id,
                        CallbackExecutor.currentScreen(),
                        detailFragment.sourceSection,
                        detailFragment.sourceSubSection,
                        detailFragment.sourceParam
                    )
                }
                return Unit
            }
            1 -> {
                val feedbackId = value as Long
                val feedbackViewModel = this.primary as FeedbackViewModel
                feedbackViewModel.sending.value = false

                // The time is recorded in seconds, not milliseconds.
                val timestamp = System.currentTimeMillis() / 1000
                // The version name falls back to "0.0.0" when it is null or when the package
                // lookup throws.
                val versionName = try {
                    com.bumptech.glide.e_2.m().getPackageManager().getPackageInfo(
                        com.bumptech.glide.e_2.m().getPackageName(),
                        0
                    ).versionName ?: "0.0.0"
                } catch (e: Exception) {
                    "0.0.0"
                }

                val newMessage = FeedbackMessage(feedbackId, this.secondary as String, sender = 1, createTime = timestamp, version = versionName)
                // A null message list counts as empty, so the first message becomes a one-element
                // list.
                val currentMessages = feedbackViewModel.messages.value as List<FeedbackMessage>? ?: emptyList()
                val updatedMessages = currentMessages + newMessage
                feedbackViewModel.messages.value = updatedMessages

                // The stored id only moves forward, and -1 stands in when none is stored. Example:
                // stored 40 and new 42 stores 42, while new 38 leaves 40. The ActionCallback runs
                // after this update.
                val lastId = SharedPrefs.getLong(FeedbackViewModel.lastMessageIdKey(), -1L)
                if (feedbackId > lastId) {
                    SharedPrefs.putLong(FeedbackViewModel.lastMessageIdKey(), feedbackId)
                }

                (this.tertiary as ActionCallback).invoke()
                return Unit
            }
            else -> {
                val fragment = this.primary as TrailListFragment
                val activity = fragment.activity
                // A detached fragment has no activity, so nothing is posted.
                if (activity != null) {
                    val response = this.secondary as ApiRequest
                    val trailList = this.tertiary as TrailList
                    activity.runOnUiThread(
                        MapViewUiTask(
                            response,
                            fragment,
                            trailList,
                            7
                        )
                    )
                }
                return Unit
            }
        }
    }
}
