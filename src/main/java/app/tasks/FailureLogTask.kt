/*
 * Dispatches one of many small deferred actions, chosen by an integer task id, against one untyped
 * target that each branch casts to the type it expects. A caller builds an instance with an id and
 * a target and posts it as a Runnable. Each call to run() then performs one branch. Each branch
 * works only on its own target type and on objects reachable from it. The private reflective
 * extensions at the end give the ProcessLifecycleOwner and SideSheetBehavior branches access to
 * members those classes keep private.
 */
package app.tasks

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.view.Choreographer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.graphics.TypefaceCompat
import androidx.core.graphics.TypefaceCompatUtil
import androidx.emoji2.text.MetadataRepo
import androidx.customview.widget.ViewDragHelper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.mapbox.common.module.cronet.CronetRequestDetail
import com.mapbox.maps.NativeMapImpl
import com.umeng.analytics.pro.A_2
import java.io.IOException
import androidx.fragment.app.FragmentActivity
import activity.PendingRunner
import app.binding.EditUserInfoBinding
import app.binding.FeedbackBinding
import app.binding.imageList
import app.binding.TrailSheetBinding
import app.feedback.FeedbackFragment
import app.res.StringResources
import app.gestures.MapGesturesImpl
import app.location2.TextResponse
import app.gpx.MyLocationFragment
import app.location2.ToggleState
import app.map.search.MapAddressSearchFragment
import app.trail.EditUserInfoFragment
import app.trail.SheetLayoutListener
import app.trail.TrailSheetFragment
import emoji.FontRequestLoader
import endicon.ClearIconController
import endicon.DropdownIconController
import host.FragmentRecord
import picker.LocationPickerFragment
import picker.onPickerReady
import picker.pickerBinding
import picker.progressOverlayPicker
import sheet.SheetSettler
import spring.DurationScaleListener
import spring.FrameAnimationHandler
import spring.SpringFrameCallback
import spring.SpringMotion
import ui.BusyState
import widget.RelayoutView

/**
 * Pairs a task id with the object its branch acts on. Because target is untyped, a target of the
 * wrong type for the id fails at the branch's first cast, and a null target makes those non-null
 * casts throw.
 */
class FailureLogTask(
    val taskId: Int,
    val target: Any?,
) : Runnable {

    /**
     * Has no thread check of its own, so the posting thread must suit the branch: activity
     * recreation, view calls and LifecycleRegistry events belong on the main thread.
     */
    override fun run() {
        when (taskId) {
            // Recreates the activity unless it is already finishing. On API 28 and later the plain
            // recreate() is used directly.
            0 -> {
                val activity = target as Activity
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= 28) {
                        activity.recreate()
                    } else {
                        // API 26 and 27 relaunch through the reflected method instead of recreate()
                        val needsRelaunchMethod = sdkInt == 26 || sdkInt == 27
                        // The reflected handles are nullable, so the guard below checks them
                        // before any use.
                        val relaunchMethod = ActivityRecreator.relaunchMethod
                        var relaunched = false
                        // Takes the reflective path only when the relaunch method is present where
                        // it is needed and at least one of the two stop methods exists. For
                        // example, on API 27 with relaunchMethod null the first clause is false,
                        // relaunched stays false, and the fallback recreate() runs.
                        if ((!needsRelaunchMethod || relaunchMethod != null) &&
                            (ActivityRecreator.stopMethod != null || ActivityRecreator.legacyStopMethod != null)
                        ) {
                            try {
                                // token and mainThread are read from the activity through fields.
                                // If either is null, relaunched stays false and the branch falls
                                // back to recreate().
                                val token = ActivityRecreator.tokenField.get(activity)
                                val mainThread = if (token != null) ActivityRecreator.mainThreadField.get(activity) else null
                                if (token != null && mainThread != null) {
                                    val application = activity.application
                                    // The callbacks object is registered on the application before
                                    // the relaunch and handed to both posted steps. Step 0 is
                                    // queued before the relaunch call and step 1 after it, so the
                                    // main handler runs them in that order.
                                    val callbacks = RecreateLifecycleCallbacks(activity)
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val handler = ActivityRecreator.mainHandler
                                    handler.post(RecreateStepTask(0, callbacks, token))
                                    try {
                                        if (needsRelaunchMethod) {
                                            // Only mainThread and token come from the activity;
                                            // the null, zero and false arguments are fixed values.
                                            relaunchMethod!!.invoke(
                                                mainThread, token, null, null, 0, false, null, null, false, false
                                            )
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        // Because this is in finally, step 1 is posted even when
                                        // the relaunch call throws. That throw is then swallowed
                                        // by the outer catch, relaunched stays false, and
                                        // recreate() runs as the fallback.
                                        handler.post(RecreateStepTask(1, application, callbacks, false))
                                    }
                                    relaunched = true
                                }
                            } catch (th: Throwable) {
                            }
                        }
                        // Reached when the guard failed, a field read gave null, or any reflective
                        // step threw.
                        if (!relaunched) {
                            activity.recreate()
                        }
                    }
                }
            }

            1 -> {
                (target as MaterialButton).requestLayout()
            }

            2 -> {
                val carouselLayoutManager = target as CarouselLayoutManager
                carouselLayoutManager.notifyItemSizeChanged()
            }

            // Drops every queued message on the gesture handler, since a null token matches all of
            // them. It then clears pending updates and cancels the fling and scale animators.
            3 -> {
                val mapGesturesImpl = target as MapGesturesImpl
                run {
                    mapGesturesImpl.mainHandler.removeCallbacksAndMessages(null)
                    mapGesturesImpl.pendingUpdates.clear()
                    mapGesturesImpl.cancelAnimators(mapGesturesImpl.flingAnimators)
                    mapGesturesImpl.cancelAnimators(mapGesturesImpl.scaleAnimators)
                }
            }

            4 -> {
                // One animation frame: advance every running spring and schedule the next frame
                val dispatcher = (target as FrameAnimationHandler).dispatcher
                // Both readings are uptime in milliseconds. frameTime is stamped onto each motion,
                // and currentTime is compared against delayed start times.
                val frameTime = SystemClock.uptimeMillis()
                // All list and map reads in this frame use this handler.
                val handler = dispatcher.owner as FrameAnimationHandler
                val currentTime = SystemClock.uptimeMillis()
                var index = 0
                // The size is re-read on each pass. Finished motions are set to null rather than
                // removed, so indices stay valid during the loop, and null slots are skipped.
                while (index < handler.animations.size) {
                    val motion = handler.animations[index] as SpringMotion?
                    if (motion != null) {
                        val delayedStartTimes = handler.delayedStartTimes
                        val startTime = delayedStartTimes.get(motion) as Long?
                        var started = true
                        // A motion with a recorded start time waits until that time has passed,
                        // and its entry is then removed so later frames skip the check. The test
                        // is >=, so a start of 1000 at current time 1000 still waits.
                        if (startTime != null) {
                            if (startTime >= currentTime) {
                                started = false
                            } else {
                                delayedStartTimes.remove(motion)
                            }
                        }
                        if (started) {
                            val lastFrameTime = motion.lastFrameTime
                            // A lastFrameTime of 0 marks the first frame of a run. The time is
                            // stamped and the current value applied without stepping the spring.
                            if (lastFrameTime == 0L) {
                                motion.lastFrameTime = frameTime
                                motion.applyValue(motion.value)
                            } else {
                                motion.lastFrameTime = frameTime
                                // Elapsed time is divided by the animation duration scale. For
                                // example, 16 ms at scale 0.5 gives a deltaT of 32. A scale of 0
                                // gives Int.MAX_VALUE, so a single step covers an effectively
                                // unbounded time.
                                val durationScale = SpringMotion.animationHandler().durationScale
                                val deltaT = if (durationScale == 0.0f) {
                                    Int.MAX_VALUE.toLong()
                                } else {
                                    ((frameTime - lastFrameTime) / durationScale).toLong()
                                }
                                val finished: Boolean
                                // An end request snaps straight to the final position and zeroes
                                // the velocity. Any pending position is taken as the final
                                // position first.
                                if (motion.endRequested) {
                                    val pendingPosition = motion.pendingPosition
                                    // Float.MAX_VALUE is the sentinel for no pending final
                                    // position.
                                    if (pendingPosition != Float.MAX_VALUE) {
                                        motion.spring.finalPosition = pendingPosition.toDouble()
                                        motion.pendingPosition = Float.MAX_VALUE
                                    }
                                    motion.value = motion.spring.finalPosition.toFloat()
                                    motion.velocity = 0.0f
                                    motion.endRequested = false
                                    finished = true
                                } else {
                                    // A pending target is applied halfway through the step. The
                                    // spring first runs half of deltaT toward the old final
                                    // position, then the rest toward the new one, starting from
                                    // the midpoint value and velocity. Halving is integer, so a
                                    // deltaT of 17 gives two steps of 8.
                                    if (motion.pendingPosition != Float.MAX_VALUE) {
                                        val spring = motion.spring
                                        val halfDeltaT = deltaT / 2L
                                        val midState = spring.updateValues(
                                            motion.value.toDouble(), motion.velocity.toDouble(), halfDeltaT
                                        )
                                        val updatedSpring = motion.spring
                                        updatedSpring.finalPosition = motion.pendingPosition.toDouble()
                                        motion.pendingPosition = Float.MAX_VALUE
                                        val endState = updatedSpring.updateValues(
                                            midState.value.toDouble(), midState.velocity.toDouble(), halfDeltaT
                                        )
                                        motion.value = endState.value
                                        motion.velocity = endState.velocity
                                    } else {
                                        val state = motion.spring.updateValues(
                                            motion.value.toDouble(), motion.velocity.toDouble(), deltaT
                                        )
                                        motion.value = state.value
                                        motion.velocity = state.velocity
                                    }
                                    // Clamps the value to the finite float range before the rest
                                    // test.
                                    motion.value = Math.max(motion.value, -Float.MAX_VALUE)
                                    motion.value = Math.min(motion.value, Float.MAX_VALUE)
                                    val value = motion.value
                                    val velocity = motion.velocity
                                    val spring = motion.spring
                                    // Rest requires both the speed and the distance to the final
                                    // position to be below the spring's thresholds. The value then
                                    // snaps exactly to the final position.
                                    if (Math.abs(velocity) < spring.velocityThreshold &&
                                        Math.abs(value - spring.finalPosition.toFloat()) < spring.valueThreshold
                                    ) {
                                        motion.value = motion.spring.finalPosition.toFloat()
                                        motion.velocity = 0.0f
                                        finished = true
                                    } else {
                                        finished = false
                                    }
                                }
                                // Clamped again because the end-request path skips the earlier
                                // clamp. The value is applied to the target on every started
                                // frame, whether finished or not.
                                motion.value = Math.min(motion.value, Float.MAX_VALUE)
                                motion.value = Math.max(motion.value, -Float.MAX_VALUE)
                                motion.applyValue(motion.value)
                                // A finished motion is marked not running and removed from the
                                // delayed starts. Its slot is set to null and listDirty is set, so
                                // the list is compacted after the loop instead of during it.
                                if (finished) {
                                    motion.running = false
                                    val motionHandler = SpringMotion.animationHandler()
                                    motionHandler.delayedStartTimes.remove(motion)
                                    val handlerAnimations = motionHandler.animations
                                    val position = handlerAnimations.indexOf(motion)
                                    if (position >= 0) {
                                        handlerAnimations[position] = null
                                        motionHandler.listDirty = true
                                    }
                                    // Resetting to 0 makes a restart count as a first frame again.
                                    motion.lastFrameTime = 0L
                                    val endListeners = motion.endListeners
                                    var listenerIndex = 0
                                    while (listenerIndex < endListeners.size) {
                                        // no end listener type is kept, so any registered listener fails the cast
                                        if (endListeners[listenerIndex] != null) {
                                            throw ClassCastException()
                                        }
                                        listenerIndex++
                                    }
                                    // Null listeners are removed back to front so removals do not
                                    // shift indices still to be visited.
                                    for (i in endListeners.size - 1 downTo 0) {
                                        if (endListeners[i] == null) {
                                            endListeners.removeAt(i)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    index++
                }
                val animations = handler.animations
                // Compaction runs at most once per frame, and only after some slot was set to
                // null.
                if (handler.listDirty) {
                    for (i in animations.size - 1 downTo 0) {
                        if (animations[i] == null) {
                            animations.removeAt(i)
                        }
                    }
                    // On API 33 and later, once no animations remain, the duration scale listener
                    // is unregistered and its holder cleared.
                    if (animations.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        val scaleListenerHolder = handler.scaleListenerHolder
                        ValueAnimator.unregisterDurationScaleChangeListener(
                            scaleListenerHolder.value as DurationScaleListener
                        )
                        scaleListenerHolder.value = null
                    }
                    handler.listDirty = false
                }
                // A new frame callback is posted only while animations remain, so the frame loop
                // ends by itself once the list is empty.
                if (animations.size > 0) {
                    val choreographerHolder = handler.choreographerHolder
                    val frameCallback = SpringFrameCallback(0, handler.frameCallbackOwner)
                    (choreographerHolder.value as Choreographer).postFrameCallback(frameCallback)
                }
            }

            // Loads emoji font metadata and reports the result to the loader's callback. If no
            // callback is set, nothing is fetched.
            5 -> {
                val loader = target as FontRequestLoader
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }
                val failure: Throwable
                // Any throw during the fetch, the typeface build or the metadata creation lands in
                // the catch below and is reported through onFailed.
                try {
                    val fontInfo = loader.fetchFont()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {
                        }
                    }
                    // Only result code 0 continues. Any other code becomes a RuntimeException that
                    // carries the code.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Each Trace.beginSection is matched by exactly one endSection on both the
                    // success and throw paths. Inner sections end before the rethrow reaches the
                    // outer catch, which ends the outer section.
                    val metadata = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = loader.context
                        val fontInfos = arrayOf(fontInfo)
                        Trace.beginSection("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceCompat.createFromFontInfo(context, null, fontInfos, 0)
                        } finally {
                            Trace.endSection()
                        }
                        // Memory-maps the font file from its URI. A null buffer or a null typeface
                        // aborts with an exception.
                        val buffer = TypefaceCompatUtil.mmap(loader.context, null, fontInfo.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        val repo = try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            MetadataRepo.create(typeface, buffer)
                        } catch (th: Throwable) {
                            Trace.endSection()
                            throw th
                        }
                        Trace.endSection()
                        repo
                    } catch (th: Throwable) {
                        Trace.endSection()
                        throw th
                    }
                    Trace.endSection()
                    // The callback is re-read under the lock, so a callback cleared during loading
                    // is not called. cleanup() runs after either outcome.
                    synchronized(loader.lock) {
                        val callback = loader.callback
                        if (callback != null) {
                            callback.onLoaded(metadata)
                        }
                    }
                    loader.cleanup()
                    return
                } catch (th: Throwable) {
                    failure = th
                }
                // The failure path mirrors the success path: a callback still set receives the
                // throwable, then cleanup() runs.
                synchronized(loader.lock) {
                    val callback = loader.callback
                    if (callback != null) {
                        callback.onFailed(failure)
                    }
                }
                loader.cleanup()
            }

            // Sends ON_PAUSE only when no activity is resumed, marking pauseSent before dispatch.
            // With resumed 0 and started 1, only ON_PAUSE is sent.
            6 -> {
                val owner = target as ProcessLifecycleOwner
                val registry = owner.f
                if (owner.b == 0) {
                    owner.c = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // Requiring pauseSent keeps ON_STOP from being sent without a prior ON_PAUSE.
                if (owner.a == 0 && owner.c) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.d = true
                }
            }

            7 -> {
                // The task is cleared only after it returns, so if it throws, pendingTask keeps
                // it.
                val runner = target as PendingRunner
                val pendingTask = runner.pendingTask
                if (pendingTask != null) {
                    pendingTask.run()
                    runner.pendingTask = null
                }
            }

            8 -> {
                (target as FragmentActivity).invalidateMenu()
            }

            9 -> {
                // Restores the owner from the saved state, then drops the reference so the state
                // is applied once.
                val record = target as FragmentRecord
                val stateOwner = record.stateOwner
                val savedState = record.savedState
                stateOwner.performRestore(savedState)
                record.savedState = null
            }

            10 -> {
                val view = target as View
                val inputMethodManager = view.getContext()
                    .getSystemService(InputMethodManager::class.java)
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                inputMethodManager.showSoftInput(view, 1)
            }

            11 -> {
                val relayoutView = target as RelayoutView
                relayoutView.requestLayout()
            }

            12 -> {
                CronetRequestDetail.a(target as CronetRequestDetail)
            }

            13 -> {
                NativeMapImpl.a(target as NativeMapImpl)
            }

            14 -> {
                val previousStatus = target
                throw NullPointerException()
            }

            15 -> {
                // posted is cleared first so the settler can be posted again. If the drag helper
                // is still settling, settleTo continues toward the target state. Otherwise a sheet
                // left in state 2 (settling) is given the target state directly.
                val settler = target as SheetSettler
                settler.posted = false
                val sideSheetBehavior =
                    settler.behavior as SideSheetBehavior<*>
                val viewDragHelper = sideSheetBehavior.i
                // isSettling() advances the drag helper one step as a side effect, so this test
                // also moves the sheet.
                if (viewDragHelper != null && viewDragHelper.isSettling()) {
                    settler.settleTo(settler.targetState)
                } else if (sideSheetBehavior.state == 2) {
                    sideSheetBehavior.x(settler.targetState)
                }
            }

            16 -> {
                val clearIconController = target as ClearIconController
                run {
                    clearIconController.setIconVisible(true)
                }
            }

            17 -> {
                // Matches the icon to whether the popup is showing, both through setExpanded and
                // through the expanded field.
                val dropdownIconController = target as DropdownIconController
                run {
                    val isPopupShowing = dropdownIconController.autoCompleteView.isPopupShowing()
                    dropdownIconController.setExpanded(isPopupShowing)
                    dropdownIconController.expanded = isPopupShowing
                }
            }

            18 -> {
                val textInputLayout = target as TextInputLayout
                // The layout must have an edit text; if it does not, this throws.
                val editText = textInputLayout.editText!!
                editText.requestLayout()
            }

            19 -> {
                (target as MapAddressSearchFragment).refreshResults()
            }

            20 -> {
                // Passes the localized message to d_2.K, or a string resource when the message is
                // null.
                val exception = target as Exception
                val localizedMessage = exception.localizedMessage
                com.bumptech.glide.d_2.K(localizedMessage ?: StringResources.getString(2131755412))
            }

            21 -> {
                // Ends a save: clears the saving flag, hides the loading layout's root, and turns
                // the host's busy state off. binding must still be set.
                val editUserInfoFragment = target as EditUserInfoFragment
                editUserInfoFragment.saving = false
                val binding = editUserInfoFragment.binding!!
                ((binding as EditUserInfoBinding).loadingLayout.rootView as LinearLayout).visibility = View.GONE
                BusyState.setBusy(editUserInfoFragment.hostContext(), false)
            }

            22 -> {
                val fragment = target as TrailSheetFragment
                // Sizes the sheet from the root height. For a root of 1000, the header moves to
                // -180, the content height becomes 500, and the expanded offset becomes 500.
                // Integer division means a root of 1001 gives content 500 and offset 501.
                val halfHeight = (fragment.binding!! as TrailSheetBinding).root.height / 2
                val translatedBinding = fragment.binding!! as TrailSheetBinding
                translatedBinding.header.translationY =
                    -(fragment.binding!! as TrailSheetBinding).root.height * 0.18f
                val resizedBinding = fragment.binding!! as TrailSheetBinding
                val layoutParams = (fragment.binding!! as TrailSheetBinding).sheetContent.layoutParams
                layoutParams.height = halfHeight
                resizedBinding.sheetContent.layoutParams = layoutParams
                fragment.sheetBehavior.setExpandedOffset((fragment.binding!! as TrailSheetBinding).root.height - halfHeight)
                (fragment.binding!! as TrailSheetBinding).sheetContent.requestLayout()
                val from = (fragment.binding!! as TrailSheetBinding).sheetContent
                // If the content is already laid out with no layout pending, sheetReady is set
                // now, true only when the measured height equals halfHeight. Otherwise a listener
                // built with halfHeight is attached to the content.
                if (from.isLaidOut() && !from.isLayoutRequested()) {
                    fragment.sheetReady = from.getHeight() == halfHeight
                    fragment.updateSheet()
                } else {
                    from.addOnLayoutChangeListener(SheetLayoutListener(fragment, halfHeight))
                }
            }

            23 -> {
                val feedbackFragment = target as FeedbackFragment
                val binding = feedbackFragment.binding!! as FeedbackBinding
                // With no items the index is -1.
                val lastPosition = (feedbackFragment.imageAdapter.items as ArrayList<*>).size - 1
                binding.imageList.smoothScrollToPosition(lastPosition)
            }

            24 -> {
                val myLocationFragment = target as MyLocationFragment
                // Toggles the panel only while the binding exists and no suppression is set. The
                // flag is reset on every run, so a suppression skips exactly one toggle.
                if (myLocationFragment.binding != null && !myLocationFragment.suppressToggle) {
                    myLocationFragment.setPlanningPanelHidden(!myLocationFragment.isPanelHidden, true)
                }
                myLocationFragment.suppressToggle = false
            }

            25 -> {
                val toggleState = target as ToggleState
                val option = toggleState.option
                // Sends the option and its current checked state to onChanged.
                val checked = toggleState.isChecked()
                toggleState.onChanged.invoke(option, checked)
            }

            26 -> {
                val pickerFragment = target as LocationPickerFragment
                // Hides the progress overlay before notifying the fragment that the picker is
                // ready.
                val pickerBinding = pickerFragment.pickerBinding!!
                val progressOverlayPicker: View = pickerBinding.progressOverlayPicker as ProgressBar
                progressOverlayPicker.visibility = View.GONE
                pickerFragment.onPickerReady()
            }

            27 -> {
                val textResponse = target as TextResponse
                // Prints, to standard output, what A_2.u builds from a fixed prefix and the
                // response body.
                val message = A_2.u("POST\u8bf7\u6c42\u54cd\u5e94: ", textResponse.body)
                println(message)
            }

            else -> {
                // Every id not handled above lands here and requires an IOException target. The
                // exception is printed after a fixed prefix.
                val message = "POST\u8bf7\u6c42\u5931\u8d25: " + (target as IOException)
                println(message)
            }
        }
    }
}

// Case 6 runs ProcessLifecycleOwner's delayed pause/stop step (its own runnable does the same); the
// owner keeps these fields private, so each is reached by reflection, one helper per field.
private fun ProcessLifecycleOwner.field(name: String) =
    ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }

/** The owner's registry. */
private val ProcessLifecycleOwner.f: LifecycleRegistry
    get() = field("registry").get(this) as LifecycleRegistry

/** Started activities. */
private val ProcessLifecycleOwner.a: Int
    get() = field("startedCounter").getInt(this)

/** Resumed activities. */
private val ProcessLifecycleOwner.b: Int
    get() = field("resumedCounter").getInt(this)

/** ON_PAUSE sent. */
private var ProcessLifecycleOwner.c: Boolean
    get() = field("pauseSent").getBoolean(this)
    set(value) = field("pauseSent").setBoolean(this, value)

/** ON_STOP sent. */
private var ProcessLifecycleOwner.d: Boolean
    get() = field("stopSent").getBoolean(this)
    set(value) = field("stopSent").setBoolean(this, value)

// Case 15 is the side sheet's settle step; the behaviour keeps its drag helper and internal state
// setter to its package, so both are reached by reflection.
/** The sheet's drag helper. */
private val SideSheetBehavior<*>.i: ViewDragHelper?
    get() = SideSheetBehavior::class.java.getDeclaredField("viewDragHelper")
        .apply { isAccessible = true }.get(this) as ViewDragHelper?

/** Sets the sheet's state without moving the sheet. */
private fun SideSheetBehavior<*>.x(state: Int) {
    // The method is looked up with an int parameter on every call. Method.invoke wraps any
    // exception the method throws in an InvocationTargetException.
    SideSheetBehavior::class.java.getDeclaredMethod("setStateInternal", Int::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(this, state)
}

/** Moves the settling sheet one step; true while it is still settling. */
private fun ViewDragHelper.isSettling() = continueSettling(true)
