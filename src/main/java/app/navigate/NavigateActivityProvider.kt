/*
 * A zero-argument function object that returns one of the activity's ViewModel store, factory or
 * creation extras, chosen by kind.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity
import kotlin.jvm.internal.Lambda

class NavigateActivityProvider(
    private val activity: NavigateActivity,
    private val kind: Int
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        // Only 0 and 1 are matched explicitly; any other kind, even a negative one, yields the
        // creation extras.
        return when (kind) {
            0 -> activity.viewModelStore
            1 -> activity.defaultViewModelProviderFactory
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
