package app.map.search

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

/**
 * Supplies the view model store (kinds 0 and 2) or the default creation extras
 * (kinds 1 and 3) of a lazily resolved owner.
 */
class StoreProviderLambda(val lazy: Lazy<*>, val kind: Int) : Lambda<Any>(0), Function0<Any> {
    /**
     * The owner is resolved from the lazy value on each call. Kinds 0 and 2 return its store, and
     * the other kinds return its default extras, or CreationExtras.Empty when the owner gives no
     * default factory.
     */
    override fun invoke(): Any = when (kind) {
        0 -> (lazy.value as ViewModelStoreOwner).viewModelStore
        1 -> (lazy.value as ViewModelStoreOwner).let { o -> (o as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
        2 -> (lazy.value as ViewModelStoreOwner).viewModelStore
        else -> (lazy.value as ViewModelStoreOwner).let { o -> (o as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
    }
}
