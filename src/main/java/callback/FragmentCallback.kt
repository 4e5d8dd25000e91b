/*
 * A refused sign-in leaves the page as it is; onResult never reads kind.
 */
package callback

import app.boundary.PermissionCallback
import app.map2.LoadableFragment

/** Sign-in result for a loaded page: once signed in (kind 19: the trail detail page) the page loads again. */
class FragmentCallback(val kind: Int, val owner: LoadableFragment<*>) : PermissionCallback {
    override fun onResult(granted: Boolean) {
        if (granted) owner.reload()
    }
}
