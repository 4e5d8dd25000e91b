/*
 * Serves as one click listener for many screens: kind picks the type that target is cast to and
 * the action that runs. The actions range from turning the map compass back to north and toggling
 * text field icons to saving a user profile, opening navigation or search, and dismissing dialogs.
 * Each branch reads only target and the clicked view at click time. A handler built with a kind
 * and an object of another type therefore fails with a ClassCastException on the first click. Some
 * branches share one handler across several views and use the view id to choose the action.
 */
package app.map

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.LinearLayout
import app.animation.AnimationOptions
import app.animation.CameraAnimationsImpl
import app.map2.LoadableFragment
import app.map2.LogLevel
import app.map2.TitledFragment
import app.map2.ToolbarFragment
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.boundary.TrackResultHandler
import app.boundary.TrailStore
import app.trail2.LapListFragment
import app.trail2.ListEditFragment
import app.trail2.MessageDialogFragment
import app.dialogs.OptionsDialogFragment
import app.trail2.WebPageFragment
import app.gpx.HomeFragment
import app.gpx.TrailsFragment
import app.cronet.ipc.ListUtils
import app.model.UserTag
import com.google.android.material.textfield.TextInputLayout as ClearTextIconDelegate
import app.navigate.touch.FadingIconDelegate
import com.google.android.material.textfield.TextInputLayout as PasswordToggleIconDelegate
import app.location2.NetworkTasks
import app.map.search.TrailListFragment
import app.trail.AchievementFragment
import app.trail.EditUserInfoFragment
import app.trail.ErrorMessageHandler
import app.trail.SearchFragment
import app.trail.PhotoViewerFragment
import dispatch.DispatchFunction
import app.feedback.VoiceSettingsFragment
import com.mapbox.maps.CameraOptions
import com.velvefen.hikely.LiveTrackWatchActivity
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.NavigateActivity
import com.velvefen.hikely.R

class ClickHandler(
    val kind: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            // Nothing runs, listeners included, unless the compass has a controller that allows
            // clicks; the camera then turns back to bearing 0.
            0 -> {
                val d = (target as CompassView).controller
                if (d != null && d.settings.clickable) {
                    val f = d.animationPlugin
                    if (f != null) {
                        val options = CameraOptions.Builder().bearing(0.0).build()
                        // When the animation plugin is present, the turn is animated over 300 ms
                        // under the owner name Maps-Compass. Otherwise the camera jumps straight
                        // to bearing 0, and mapCameraManager must already be set.
                        val l = 300L
                        (f as CameraAnimationsImpl).animateCamera(options, AnimationOptions("Maps-Compass", l, null), null)
                    } else {
                        val d1 = d.mapCameraManager
                            ?: throw UninitializedPropertyAccessException("lateinit property mapCameraManager has not been initialized")
                        val options = CameraOptions.Builder().bearing(0.0).build()
                        d1.setCamera(options)
                    }
                    // Each registered click listener then hears the click.
                    val iterator = d.clickListeners.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().onClick(view)
                    }
                }
            }
            1 -> {
                (target as com.google.android.material.datepicker.MaterialDatePicker<*>).toggleInputMode()
            }
            2 -> {
                val d = target as ClearTextIconDelegate
                val i = d.editText
                if (i != null) {
                    // Clears the text in place and refreshes the end icon state; with no edit text
                    // the click does nothing.
                    i.getText()?.clear()
                    d.refreshEndIconDrawableState()
                }
            }
            3 -> (target as FadingIconDelegate).onIconClicked()
            4 -> {
                val v = target as PasswordToggleIconDelegate
                val f = v.editText
                if (f != null) {
                    // The cursor end is read first and put back afterwards, because switching the
                    // transformation method can move it. A value of -1 means no selection and is
                    // not restored.
                    val selectionEnd = f.getSelectionEnd()
                    val f1 = v.editText
                    // The text is shown in the clear when the password mask is on, and the mask is
                    // set otherwise, so each click flips the state.
                    if (f1 != null && f1.transformationMethod is PasswordTransformationMethod) {
                        f.setTransformationMethod(null)
                    } else {
                        f.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    }
                    if (selectionEnd >= 0) {
                        f.setSelection(selectionEnd)
                    }
                    v.refreshEndIconDrawableState()
                }
            }
            5 -> {
                (target as LiveTrackWatchActivity).finish()
            }
            6 -> {
                val i = MainActivity.DEFAULT_TAB
                // With no trail being navigated the event carries an empty id, but the navigation
                // screen opens either way.
                val l = TrailStore.instance.navigateTrail
                val s1 = l?.id ?: ""
                val sentEvents = EventTracker.sentEvents
                val a6 = CallbackExecutor.INSTANCE
                EventTracker.trackNavigate(
                    s1,
                    CallbackExecutor.getUserId(),
                    "Main",
                    "ResumeFloating",
                    "Mapbox"
                )
                val context = target as MainActivity
                context.startActivity(Intent(context, NavigateActivity::class.java))
            }
            7 -> {
                val f = target as TrailListFragment
                // Throws if the loader was never assigned; otherwise reloads the page described by
                // pageInfo.
                val h0 = f.loader
                    ?: throw UninitializedPropertyAccessException("lateinit property loader has not been initialized")
                h0.loadPage(f.pageInfo)
            }
            8 -> (target as AchievementFragment).dismiss()
            9 -> {
                val x = target as EditUserInfoFragment
                val sentEvents = EventTracker.sentEvents
                EventTracker.trackUserAction("EditUserInfo")
                val s2 = x.binding!!.nameInput.text.toString()
                val s4 = x.binding!!.introInput.text.toString()
                // Nothing is saved while the name, the intro or the tag selection is empty.
                if (s2.isEmpty() || s4.isEmpty() || x.selectedTags.isEmpty()) {
                    com.bumptech.glide.d_2.H(
                        LogLevel.Info,
                        "用户名，简介，标签不能为空哦"
                    )
                } else if (!x.loaded) {
                    // Setting loaded before the request makes any further click skip this branch
                    // while it stays true, and the loading panel is shown.
                    x.loaded = true
                    (x.binding!!.loading.root as LinearLayout).setVisibility(LinearLayout.VISIBLE)
                    // userInfo is changed before the request is sent, so it keeps the edits even
                    // if the upload fails. favTypes becomes the ids of selectedTags, in that
                    // list's order.
                    x.userInfo.name = s2
                    x.userInfo.intro = s4
                    val i0 = x.userInfo
                    val d = UserTag.all
                    i0.favTypes = x.selectedTags.map { it.id }.toMutableList()
                    val a6 = CallbackExecutor.INSTANCE
                    val i01 = x.userInfo
                    val w = ErrorMessageHandler(x, 0)
                    val w1 = ErrorMessageHandler(x, 1)
                    try {
                        // The edt request carries id, session, openId and the edited fields.
                        // postForm gets two callbacks: one wraps w1, and the other hands the
                        // String body to TrackResultHandler with both handlers and the user info.
                        val n = ApiRequests.createLogRequest(
                            "edt",
                            mapOf(
                                "Id" to i01.id,
                                "Session" to i01.session,
                                "OpenId" to i01.openId,
                                "Name" to i01.name,
                                "Intro" to i01.intro,
                                "FavTypes" to i01.favTypes
                            )
                        )
                        NetworkTasks.postForm(
                            n,
                            { DispatchFunction(6, w1)(it) },
                            { body, p2 -> TrackResultHandler(w, w1, i01, 0)(body as String, p2) }
                        )
                    } catch (e: Exception) {
                        // An exception thrown while building or posting the request goes to w1
                        // with its message, or with Unknown error when it has none.
                        println("Trail 上传失败: ${e.message}")
                        w1.invoke(e.message ?: "Unknown error")
                    }
                }
            }
            10 -> (target as PhotoViewerFragment).dismiss()
            // Sends an empty result under result_nav_settings_close through the activity's
            // fragment manager, so a listener registered on that key with that manager receives
            // it.
            11 -> (target as VoiceSettingsFragment).requireActivity().getSupportFragmentManager().setFragmentResult("result_nav_settings_close", Bundle.EMPTY)
            12 -> {
                val a = (target as HomeFragment).requireActivity()
                val u0 = SearchFragment()
                val u = a.getSupportFragmentManager()
                val a1 = u.beginTransaction()
                // Adds the search screen over main_container without removing the current one, and
                // puts it on the back stack so Back pops it.
                a1.add(R.id.main_container, u0)
                if (!a1.isAddToBackStackAllowed) {
                    throw IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.")
                }
                a1.addToBackStack(null)
                // Commits even after the activity state has been saved; in that case the
                // transaction can be lost when state is restored.
                a1.commitAllowingStateLoss()
            }
            13 -> {
                val v0 = TrailsFragment.defaultTab
                val a6 = CallbackExecutor.INSTANCE
                CallbackExecutor.ensureLogin(
                    (target as TrailsFragment).requireActivity(),
                    com.mapbox.maps.l_2(18)
                )
            }
            14 -> {
                val s0 = LoadableFragment.json
                val id = view.getId()
                val b1 = target
                // One listener may serve several views; only a click on the view with this id
                // reloads, and other views do nothing.
                if (id == 2131230944) {
                    (b1 as LoadableFragment<*>).reload()
                }
            }
            15 -> {
                val id2 = view.getId()
                val h1 = target as ToolbarFragment<*>
                // The clicked view's id picks the callback; any other id is ignored.
                when (id2) {
                    2131231229 -> h1.onPageReady()
                    2131231233 -> h1.onPageHidden()
                }
            }
            16 -> {
                val id3 = view.getId()
                val x2 = target as TitledFragment<*>
                // Uses the same id as the first case of the previous branch and calls refresh with
                // false for the fragment's context.
                if (id3 == 2131231229) {
                    ListUtils.refresh(x2.context, false)
                }
            }
            17 -> {
                val m = target as MessageDialogFragment
                m.dismiss()
            }
            18 -> (target as ListEditFragment).dismiss()
            19 -> (target as LapListFragment).dismiss()
            20 -> (target as OptionsDialogFragment).dismiss()
            21 -> (target as app.trail2.TrailListFragment).dismiss()
            else -> {
                // Retry: the error panel gives way to the web view before the page loads again.
                val f0 = target as WebPageFragment
                f0.showWebView()
                f0.loadUrl()
            }
        }
    }
}

/**
 * The date picker's header toggle between calendar and text input; the library keeps its click
 * handler private, so a click on the toggle button runs it.
 */
private fun com.google.android.material.datepicker.MaterialDatePicker<*>.toggleInputMode() {
    requireView().findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick()
}
