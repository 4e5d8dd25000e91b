/*
 * Puts many small, unrelated operations behind one TagClickCallback. invoke switches on caseId and
 * casts target to the type that case needs, so caseId and the runtime type of target must match or
 * the cast throws. Most cases return Unit after a side effect. A few return a value derived from
 * target, such as an iterator, a serializer descriptor, a classifier, a hash code or a system
 * service. Case 13 starts an asynchronous list deletion whose outcome reaches the callbacks built
 * there, and unknown ids delegate to target as another callback that must return a List.
 */
package app.io

import app.res.StringResources
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.ResultHandler
import app.gpx.TrailFragment
import app.model.TrailList
import app.trail.AchievementFragment
import app.trail.Hiking3DFragment
import app.trail.PhotoUploadCallback
import app.trail.RegionPickerSheet
import app.trail.SearchFragment
import app.location2.NetworkTasks
import app.update.DispatchTask
import com.velvefen.hikely.LiveTrackWatchActivity
import app.request.ApiRequest
import location.ContinuousLocationCallback
import support.PendingAction
import actions.TagClickCallback
import handlers.CallbackWrapper
import state.OwnerObserver
import androidx.lifecycle.LifecycleOwner
import okhttp3.internal.closeQuietly
import okhttp3.internal.http2.Http2Connection
import java.io.Closeable
import java.io.IOException
import java.util.ArrayList
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.serialization.PolymorphicSerializer
import kotlin.reflect.KType
import kotlinx.serialization.descriptors.SerialDescriptor
import androidx.lifecycle.ViewModelStoreOwner
import android.content.Context
import android.media.projection.MediaProjectionManager

/**
 * EN: Action that runs one of several small tasks on [target], selected by [caseId].
 * ZH: 根据 [caseId] 在 [target] 上执行若干小任务之一的动作。
 */
internal class DispatchingAction(
    val caseId: Int,
    val target: Any,
) : TagClickCallback {
    public override fun invoke(): Any? =
        when (caseId) {
            // Case 0 lets any exception from close propagate to the caller.
            0 -> {
                (target as Closeable).close()
                Unit
            }
            // Case 1 needs an Array and returns an iterator over it; an empty array gives an
            // iterator with no elements.
            1 -> (target as Array<Any?>).iterator()
            2 -> {
                        val connection: Http2Connection = target as Http2Connection
                        // writePing turns an IOException while writing into a PROTOCOL_ERROR
                        // shutdown of the connection instead of propagating it.
                        connection.writePing(false, 2, 0)
                        Unit
                    }
            // Unlike case 0, okhttp's closeQuietly swallows exceptions from close other than
            // RuntimeException.
            3 -> {
                (target as Closeable).closeQuietly()
                Unit
            }
            // Case 4 closes whatever a captured Kotlin ObjectRef currently holds; a null element
            // makes the cast throw.
            4 -> {
                ((target as kotlin.jvm.internal.Ref.ObjectRef<*>).element as Closeable).closeQuietly()
                Unit
            }
            5 -> {
                (target as PendingAction).perform()
                Unit
            }
            // Case 6 returns target unchanged.
            6 -> target
            // Case 7 reaches the internal saved-state view model through the reflective extension
            // at the end of the file.
            7 -> (target as ViewModelStoreOwner).savedStateHandlesVM
            8 -> (target as PolymorphicSerializer<*>).descriptor
            // Case 9 reads the first element of the list as a KType, so an empty list throws
            // IndexOutOfBoundsException.
            9 -> ((target as ArrayList<*>)[0] as KType).classifier
            10 -> (target as SerialDescriptor).hashCode()
            11 -> {
                // Case 11 attaches a new OwnerObserver, built around the same owner, to that
                // owner's own lifecycle each time it runs.
                val owner: LifecycleOwner = target as LifecycleOwner
                owner.lifecycle.addObserver(OwnerObserver(0, owner))
                Unit
            }
            12 -> {
                (target as LiveTrackWatchActivity).lastUpdateTime = System.currentTimeMillis()
                Unit
            }
            // Case 13 deletes the list with target's id. Without a signed-in user it reports
            // failure to onDone at once with a string resource. Otherwise it posts the user id,
            // open id and list id, with action delete_list, to the trail list URL.
            13 -> {
                        val listId = (target as TrailList).id
                        val onDone = ContinuousLocationCallback(8)
                        val currentUser = CallbackExecutor.userInfo
                        if (currentUser == null) {
                            onDone.invoke(false, StringResources.getString(2131755681))
                        } else {
                            val requestItems = arrayOf(
                                Pair("UserId", currentUser.id),
                                Pair("OpenId", currentUser.openId),
                                Pair("Id", listId),
                            )
                            val params = mapOf(*requestItems)
                            // next carries the user and list id into ResultHandler, and onDone is
                            // passed to both CallbackWrapper and ResultHandler.
                            val next = DispatchTask(11, currentUser, listId)
                            val apiRequest =
                                ApiRequest().apply { url = ApiRequests.trailListUrl; action = "delete_list"; this.params = params }
                            NetworkTasks.postForm(apiRequest, CallbackWrapper(onDone, 3), ResultHandler(2, onDone, next))
                        }
                        Unit
                    }
            14 -> com.bumptech.glide.e_2.f(16, target as AchievementFragment)
            // Case 15 needs the fragment to be attached, since requireContext throws otherwise.
            15 -> (target as Hiking3DFragment).requireContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            16 -> {
                val fragment = target as SearchFragment
                // Case 16 opens the region picker only while the fragment is added and no sheet
                // with this tag exists in its child manager, so repeated calls do not stack
                // sheets.
                if (fragment.isAdded && fragment.childFragmentManager.findFragmentByTag("SearchRegionPickerSheet") == null) {
                    val selectedCountry = fragment.companyFilter
                    // A missing filter at any of the three levels is passed as code -1; for
                    // example, with no region filter province_code is -1.
                    val countryCode = selectedCountry?.code ?: -1
                    val selectedProvince = fragment.regionFilter
                    val provinceCode = selectedProvince?.code ?: -1
                    val selectedCity = fragment.areaFilter
                    RegionPickerSheet().apply {
                        arguments = androidx.core.os.bundleOf(Pair("country_code", countryCode), Pair("province_code", provinceCode), Pair("city_code", selectedCity?.code ?: -1))
                        // The sheet reports back through a PhotoUploadCallback bound to this
                        // fragment with id 1.
                        provider = PhotoUploadCallback(fragment, 1)
                        show(fragment.childFragmentManager, "SearchRegionPickerSheet")
                    }
                    Unit
                } else Unit
            }
            17 -> {
                val fragment: TrailFragment = target as TrailFragment
                val photoPickerHelper = fragment.photoPickerHelper
                // Case 17 starts a photo pick whose result goes to a PhotoUploadCallback bound to
                // this fragment with id 2.
                photoPickerHelper.pick(PhotoUploadCallback(fragment, 2))
                Unit
            }
            // Case 18 does nothing.
            18 -> Unit
            else -> try {
                (target as TagClickCallback).invoke() as List<*>
            } catch (e: SSLPeerUnverifiedException) {
                // An SSLPeerUnverifiedException from the delegated callback becomes an empty list.
                // Any other exception, or a null or non-List result, propagates out of invoke.
                emptyList<Any>()
            }
        }
}

/** The saved-state handles' view model of this owner, which the lifecycle library keeps internal. */
private val ViewModelStoreOwner.savedStateHandlesVM: Any?
    get() = Class.forName("androidx.lifecycle.SavedStateHandleSupport")
        .getMethod("getSavedStateHandlesVM", ViewModelStoreOwner::class.java).invoke(null, this)
