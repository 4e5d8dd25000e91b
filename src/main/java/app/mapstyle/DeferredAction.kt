/*
 * Bundles a kind, a target and an argument into a zero-argument callback; invoke casts target and
 * arg to the types that kind expects and performs one action. The actions are reading a layer's
 * source, registering camera animators, detaching location or sensor listeners, forwarding an
 * animation frame, or resolving a view model factory. Kind 1 creates kind 2 instances and posts
 * them to the animator thread, so listener registration happens apart from the list update. Kind 6
 * and the fallback share one lookup: use the owner's default factory if it has one, otherwise the
 * fragment's own.
 */
package app.mapstyle

import android.animation.ValueAnimator
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import animation.AnimatorUpdateHandler
import animators.CameraAnimatorBase
import app.feedback.FeedbackFragment
import app.map.search.MapAddressSearchFragment
import app.Callback
import app.callbacks.TagClickCallback
import camera.CameraAnimationsManager
import camera.CameraAnimatorListener
import com.bumptech.glide.f_2
import com.mapbox.common.location.DeviceLocationProvider
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.Style
import com.mapbox.maps.threading.AnimationThreadController
import editing.EditListBinding
import location.LocationUpdateObserver
import location.SensorOrientationProvider
import location.SensorUpdateListener
import java.util.ArrayList

class DeferredAction: TagClickCallback  {

    val kind: Int
    val target: Any?
    val arg: Any?

    constructor(kind: Int, target: Any?, arg: Any?) {
        this.kind = kind
        this.target = target
        this.arg = arg
    }

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Reads the "source" property of the layer whose id is arg and returns it as a
                // nullable String.
                return f_2.I((target as Style).getStyleLayerProperty(arg as String, "source")) as String?
            }
            1 -> {
                val options = target as Array<ValueAnimator>
                val len = options.size
                var i = 0
                while (i < len) {
                    val animator: ValueAnimator = options[i]
                    // For each camera animator, listener registration is posted as a kind 2
                    // action, so it runs asynchronously on the animator thread.
                    if (animator is CameraAnimatorBase<*>) {
                        val use: CameraAnimatorBase<*> = animator
                        val manager = arg as CameraAnimationsManager
                        AnimationThreadController.postOnAnimatorThread { DeferredAction(2, use, manager).invoke() }
                        i++
                    } else {
                        // Stops at the first animator that is not a camera animator; none are added then.
                        MapboxLogger.logE("Mbgl-CameraManager", "All animators must be CameraAnimator's to be registered!")
                        return Unit
                    }
                }
                // Reached only when every element passed the check above, so the casts below
                // cannot fail.
                val animators = (arg as CameraAnimationsManager).animators
                // Copies into a list of exact size so that all animators are added in one addAll
                // call, in array order.
                val destination = ArrayList<CameraAnimatorBase<*>>(options.size)
                for (index in 0 until options.size) {
                    destination.add(options[index] as CameraAnimatorBase<*>)
                }
                animators.addAll(destination)
                return Unit
            }
            // Runs on the animator thread when posted by kind 1, attaching a listener bound to the
            // manager.
            2 -> {
                (target as CameraAnimatorBase<*>).registerListener(CameraAnimatorListener(arg as CameraAnimationsManager, 0))
                return Unit
            }
            // Detaches the given observer from the device location provider.
            3 -> {
                (target as DeviceLocationProvider).removeLocationObserver(arg as LocationUpdateObserver)
                return Unit
            }
            4 -> {
                val provider: SensorOrientationProvider = (target as EditListBinding).provider as SensorOrientationProvider
                val f = arg as SensorUpdateListener
                // Sensors are unregistered only when this removal empties the listener set;
                // removing a listener that is not registered changes nothing.
                if (provider.listeners.remove(f)) {
                    if (provider.listeners.isEmpty()) {
                        // With no primary sensor, the secondary and tertiary sensors are
                        // unregistered instead; otherwise only the primary one is.
                        if (provider.primarySensor == null) {
                            provider.sensorManager.unregisterListener(provider, provider.secondarySensor)
                            provider.sensorManager.unregisterListener(provider, provider.tertiarySensor)
                        } else {
                            provider.sensorManager.unregisterListener(provider, provider.primarySensor)
                        }
                    }
                }
                return Unit

            }

            5 -> {

                val animator = target as ValueAnimator
                val aniamtedValue = animator.getAnimatedValue()

                // Holds the animator's interpolated fraction, not a time span.
                val duration = animator.getAnimatedFraction()
                val dispatcher = arg as AnimatorUpdateHandler
                dispatcher.handleUpdate(duration, aniamtedValue)

                // The extra listener is optional and receives only the raw animated value, after
                // the handler has processed the frame.
                val class1 = dispatcher.updateListener
                if (class1 != null) (class1 as Callback).invoke(aniamtedValue)
                return Unit
            }

            6 -> {

                // Reading the lazy value runs its initializer on first use; if the owner is null
                // or has no default factory, the fragment's factory is used.
                val dt = (arg as Lazy<*>).value as ViewModelStoreOwner?
                val m = dt as? HasDefaultViewModelProviderFactory
                val factory = m?.defaultViewModelProviderFactory
                if (factory != null) {
                    return factory
                }
                return (target as MapAddressSearchFragment).defaultViewModelProviderFactory
            }

            else -> {

                val dt = (arg as Lazy<*>).value as ViewModelStoreOwner?
                val m = dt as? HasDefaultViewModelProviderFactory
                val factory = m?.defaultViewModelProviderFactory
                if (factory != null) {
                    return factory
                }

                // Fallback for every kind above 6 and for any negative kind, with the feedback
                // fragment as target.
                return (target as FeedbackFragment).defaultViewModelProviderFactory
            }
        }
    }
}
