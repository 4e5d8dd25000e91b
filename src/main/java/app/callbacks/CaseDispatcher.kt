/*
 * Implements a single two-argument callback whose behaviour is fixed at construction by an integer
 * case id, with the receiver holding the object that case works on. Cases 0 and 1 search text for
 * delimiters and return an (index, length) pair or null. The other cases cast their arguments and
 * receiver to the types they need and pass results on to logging, location tracking, list paging,
 * popup menus, view-model state or dialogs. A case given the wrong argument or receiver type
 * throws ClassCastException at the cast. Case 2 chains to another instance, called with (Boolean,
 * String), the shape that cases 12 and 13 take. Every case from 2 on returns Unit.
 */
package app.callbacks

import android.location.Location
import android.util.Log
import android.view.View
import app.boundary.OfflineTrailInfo
import app.boundary.TrackingController
import app.cronet.ipc.ListUtils
import app.gpx.ImportSource
import app.gpx.TrailFragment
import app.location2.AppLogger
import app.map2.LogLevel
import app.map.search.HostFragment
import app.map.search.ListActionInvoker
import app.map.search.MyTrailsFragment
import app.map.search.TrailPageLoader
import com.velvefen.data.model.ListResponse
import app.model.Trail
import app.model.TrailList
import app.model.UserTag
import app.debug.DebugSettings
import app.gpx.TrailMapListeners
import app.res.StringResources
import app.trail.AchievementUiState
import app.trail.EditUserInfoFragment
import app.trail.HikeViewModel
import app.trail2.ChangePasswordDialog
import app.trail2.DetailAction
import app.trail2.SignUpDialog
import app.trail2.TrailListFragment
import app.track.actions.ActionRunnable
import app.update.DispatchTask
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.NavigateActivity

/** Two-argument callback whose behaviour is selected by [caseId]; [receiver] is the captured object. */
class CaseDispatcher(
    val caseId: Int,
    val receiver: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Only the branch matching caseId runs. Any id outside 0..13, including a negative one, falls
     * through to the final else branch.
     */
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        when (caseId) {
            0 -> {
                // Next match of any delimiter char, as (index, length 1)
                val sequence = arg1 as CharSequence
                val startIndex = arg2 as Int
                // The search is case-sensitive. Example: delimiters [',', ';'] on "a;b,c" from 0
                // finds ';' at 1 and returns (1, 1). When no delimiter is found, the result is
                // null.
                val index = sequence.indexOfAny(receiver as CharArray, startIndex, false)
                return if (index < 0) null else Pair(index, 1)
            }
            1 -> {
                // Next match of any delimiter string, as (index, matched length)
                val sequence = arg1 as CharSequence
                val startIndex = arg2 as Int
                @Suppress("UNCHECKED_CAST")
                val strings = receiver as List<String>
                var found: Pair<Int, String>? = null
                // With exactly one delimiter, a plain case-sensitive indexOf is enough. With
                // several, each position is scanned in turn.
                if (strings.size == 1) {
                    val string = strings.single()
                    val matchIndex = sequence.indexOf(string, startIndex, false)
                    if (matchIndex >= 0) {
                        found = Pair(matchIndex, string)
                    }
                } else {
                    // A negative start is clamped to 0, and the range runs through sequence.length
                    // inclusive. A start past the length gives an empty range and a null result.
                    // The range's step is always 1, so the step < 0 test never holds.
                    val indices = IntRange(startIndex.coerceAtLeast(0), sequence.length)
                    val step = indices.step
                    val last = indices.last
                    var index = indices.first
                    if (sequence is String) {
                        if (step > 0 && index <= last || step < 0 && last <= index) {
                            while (true) {
                                var matched: String? = null
                                // At each position the first candidate in list order wins, not the
                                // longest. Example: "xab" with ["ab", "a"] gives (1, 2), but with
                                // ["a", "ab"] it gives (1, 1). An empty candidate matches at once
                                // at the start index.
                                for (candidate in strings) {
                                    if (candidate.regionMatches(0, sequence, index, candidate.length, false)) {
                                        matched = candidate
                                        break
                                    }
                                }
                                if (matched != null) {
                                    found = Pair(index, matched)
                                    break
                                }
                                if (index == last) {
                                    break
                                }
                                index += step
                            }
                        }
                    } else {
                        if (step > 0 && index <= last || step < 0 && last <= index) {
                            while (true) {
                                var matched: String? = null
                                for (candidate in strings) {
                                    if (candidate.regionMatches(0, sequence, index, candidate.length, false)) {
                                        matched = candidate
                                        break
                                    }
                                }
                                if (matched != null) {
                                    found = Pair(index, matched)
                                    break
                                }
                                if (index == last) {
                                    break
                                }
                                index += step
                            }
                        }
                    }
                }
                // The matched string is turned into its length, so callers get (index, length),
                // the same shape case 0 returns.
                return found?.let { Pair(it.first, it.second.length) }
            }
            2 -> {
                val content = arg2 as String
                val loginResponse = com.bumptech.glide.c_2.M(content)
                val response = receiver as CaseDispatcher
                // Only a parsed response with retCode 200 counts as success. A null parse result,
                // or any other code, takes the failure path.
                if (loginResponse != null && loginResponse.retCode == 200) {
                    response.invoke(true, loginResponse.message)
                } else {
                    // When nothing was parsed, the text comes from a fixed string resource instead
                    // of the response.
                    val errMsg = if (loginResponse != null) loginResponse.message else StringResources.getString(2131755680)
                    com.bumptech.glide.d_2.J(LogLevel.Error, errMsg)
                    // On failure the chained callback always gets an empty message. The error text
                    // goes only to d_2.J with LogLevel.Error.
                    response.invoke(false, "")
                }
                return Unit
            }
            3 -> {
                val message = arg2 as String?
                val activity = receiver as MainActivity
                // A null message is replaced by a fixed fallback text, so the blank check below
                // rejects only empty or whitespace messages.
                val target = message ?: "无错误信息"
                val tag = activity.TAG
                if (AppLogger.enabled) {
                    val logFile = AppLogger.logFile
                    // Nothing is logged when logging is disabled, there is no log file, or the
                    // text or the activity's tag is blank.
                    if (logFile != null && !target.isBlank() && !tag.isBlank()) {
                        if (logFile.useAndroidLog) {
                            Log.d(tag, target)
                        } else {
                            // Level 3 equals android.util.Log.DEBUG, which keeps the file output
                            // at the same level as the Log.d path.
                            logFile.writeLog(3, tag, target)
                        }
                    }
                }
                return Unit
            }
            4 -> {
                val location = arg1 as Location?
                if (location != null) {
                    (receiver as NavigateActivity).viewModel
                    // A null location is ignored. Otherwise the fix goes straight to
                    // TrackingController.
                    TrackingController.onLocationUpdate(location)
                }
                return Unit
            }
            5 -> {
                val loader = receiver as TrailPageLoader
                val jsonString = arg1 as String
                try {
                    val listResponse = loader.json.decodeFromString(
                        ListResponse.Companion.serializer(Trail.Companion.serializer()),
                        jsonString
                    )

                    // Any code other than 200 ends paging. loading and hasMore are cleared, and
                    // the owner is told to stop the spinner and show the error for the current
                    // pageNo.
                    if (listResponse.retCode != 200) {
                        val errMsg =
                            "API Error: ${listResponse.retCode}, Sign: ${listResponse.sign}"
                        loader.loading = false
                        loader.hasMore = false
                        loader.owner?.setLoading(loader.pageNo, false)
                        loader.owner?.showError(loader.pageNo, errMsg)
                        return Unit
                    } else {
                        // The server flags more pages with the integer 1. Any other value stops
                        // further loads.
                        val newHasMore = listResponse.hasMore == 1
                        val newData = listResponse.list
                        val trails = loader.items
                        if (!newData.isEmpty()) {
                            // loader.items builds up across pages. Each successful page appends to
                            // it rather than replacing it.
                            trails.addAll(newData)
                        }
                        loader.hasMore = newHasMore
                        loader.loading = false
                        // The adapter is emptied and then refilled with every item loaded so far.
                        // After the clear, oldSize is 0, so the insert covers 0 until trails.size.
                        // Example: a second page of 10 after 20 inserts 30 items at 0.
                        loader.owner?.let { safeOwner ->
                            with(safeOwner.adapter) {
                                (items as ArrayList<Any>).clear()
                                notifyDataSetChanged()
                            }
                            with(safeOwner.adapter) {
                                val oldSize = (items as ArrayList<Any>).size
                                (items as ArrayList<Any>).addAll(trails)
                                notifyItemRangeInserted(oldSize, trails.size)
                            }
                        }
                        loader.owner?.setLoading(loader.pageNo, false)
                        // pageNo moves on only after the owner has been notified, so setLoading
                        // still refers to the page that just arrived. On an error pageNo stays
                        // put.
                        loader.pageNo++
                        return Unit
                    }
                } catch (e: Exception) {
                    // A decode or other exception is handled like an API error, with the exception
                    // message appended to a fixed prefix.
                    val errMsg = com.umeng.analytics.pro.A_2.u("Data parsing error: ", e.message)
                    loader.loading = false
                    loader.hasMore = false
                    loader.owner?.setLoading(loader.pageNo, false)
                    loader.owner?.showError(loader.pageNo, errMsg)
                }
                return Unit
            }
            6 -> {
                val trail = arg1 as TrailList
                val anchor = arg2 as View
                val fragment = receiver as MyTrailsFragment

                // The menu for a TrailList has two entries. The second passes icon and colour
                // resource ids where the first passes null.
                ListUtils.showPopupMenu(
                    anchor, listOf(
                        DetailAction(
                            StringResources.getString(2131755532),
                            null,
                            action = ListActionInvoker(trail, fragment)
                        ),
                        DetailAction(
                            StringResources.getString(2131755288),
                            2131165412,
                            2131034250,
                            ListActionInvoker(fragment, trail)
                        )
                    )
                )
                return Unit
            }
            7 -> {
                val trailInfo = arg1 as OfflineTrailInfo
                val anchor = arg2 as View
                val fragment = receiver as HostFragment

                // The offline-trail menu has a single entry, using the same label and colour
                // resources as the second entry in case 6. Its action is handed to DispatchTask
                // with id 12.
                ListUtils.showPopupMenu(
                    anchor,
                    listOf(
                        DetailAction(
                            StringResources.getString(2131755288),
                            color = 2131034250,
                            action = DispatchTask(12, fragment, trailInfo)
                        )
                    )
                )
                return Unit
            }
            8 -> {
                val viewModel = receiver as HikeViewModel
                val content = arg1 as String
                // runCatching turns any exception thrown while parsing into null, so bad content
                // resets the state instead of crashing.
                val profile = runCatching { HikeViewModel.parseProfile(content) }.getOrNull()
                if (profile != null) {
                    val stats = profile.first
                    // The stats object goes through fillAltitudeTitle before it is wrapped in the
                    // new state.
                    HikeViewModel.fillAltitudeTitle(stats)
                    viewModel.mutableState.value =
                        AchievementUiState(
                            stats,
                            profile.second,
                            profile.third,
                            false
                        )
                } else {
                    // On failure the screen leaves loading with the state's default values.
                    viewModel.mutableState.value = AchievementUiState(isLoading = false)
                }
                return Unit
            }
            9 -> {
                val tag = arg1 as UserTag
                val isChecked = arg2 as Boolean
                val fragment = receiver as EditUserInfoFragment
                // The checkbox state decides whether the tag is added to or removed from the
                // fragment's selection.
                if (isChecked) {
                    fragment.selectedTags.add(tag)
                } else {
                    fragment.selectedTags.remove(tag)
                }
                // The count text is refreshed after every toggle, so it always reflects the
                // current selection.
                fragment.updateSelectedCountText()
                return Unit
            }
            10 -> {
                val builder = receiver as TrailMapListeners
                val content = arg1 as String
                try {
                    // Decoding uses DebugSettings.json rather than a loader's own Json instance.
                    val listResponse = DebugSettings.json.decodeFromString(
                        ListResponse.Companion.serializer(Trail.Companion.serializer()),
                        content
                    )

                    builder.beginFrameListener?.invoke(listResponse.list)
                } catch (e: Exception) {
                    // A decode failure hands the listener an empty list, so it always receives a
                    // list.
                    builder.beginFrameListener?.invoke(emptyList<Trail>())
                }

                // afterFrameListener runs with false on both paths, always after
                // beginFrameListener.
                builder.afterFrameListener?.invoke(false)
                return Unit
            }
            11 -> {
                val tab = arg1 as ImportSource
                val loading = arg2 as Boolean
                val fragment = receiver as TrailFragment
                // Each import source keeps its own loading flag. A new value overwrites the old
                // one before visibility is recomputed across all pages.
                fragment.loadingByPage.put(tab, loading)
                fragment.syncPageVisibility()
                return Unit
            }
            12 -> {
                val success = arg1 as Boolean
                val msg = arg2 as String
                val dialog = receiver as ChangePasswordDialog
                // On failure only the button is re-enabled, so the user can retry. Success shows
                // the message and closes the dialog.
                if (success) {
                    // d_2.J is called with the success level and the server message before the
                    // dialog closes.
                    com.bumptech.glide.d_2.J(LogLevel.Success, msg)
                    dialog.dismiss()
                } else {
                    dialog.mBtnConfirm.isEnabled = true
                }
                return Unit
            }
            13 -> {
                val success = arg1 as Boolean
                val msg = arg2 as String
                val dialog = receiver as SignUpDialog
                // The sign-up dialog follows the same rule as case 12. A failure re-enables
                // mBtnSignup and shows no message from here.
                if (success) {
                    com.bumptech.glide.d_2.J(LogLevel.Success, msg)
                    dialog.dismiss()
                } else {
                    dialog.mBtnSignup.isEnabled = true
                }
                return Unit
            }
            else -> {
                val jsonString = arg1 as String
                val fragment = receiver as TrailListFragment
                // When the fragment has no activity, the safe call skips the post and the JSON is
                // dropped.
                val activity = fragment.getActivity()
                // The work is posted to the UI thread as ActionRunnable with id 23, carrying the
                // fragment and the raw JSON.
                activity?.runOnUiThread(ActionRunnable(23, fragment, jsonString))
                return Unit
            }
        }
    }
}
