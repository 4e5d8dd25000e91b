/*
 * Serves many unrelated callback roles from one class, choosing by the kind number fixed in a
 * constructor and casting the untyped target to whatever that role needs. As a Play services
 * remote call it parcels a telemetry request and sends it to the bound service. As a bounds helper
 * it measures children and padding through a RecyclerView layout manager. As an HTTP callback it
 * decrypts and parses the body, then hands the result to a view model (kind 7) or to a detail
 * fragment's view (any other kind). Each method assumes target has the type it casts to, so
 * calling a method that doesn't match the target throws ClassCastException.
 */
package adapter

import android.os.Parcel
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.binding.TrailDetailBinding
import app.cronet.ipc.ListUtils
import app.location2.CipherHelper
import app.map.search.IndexCallback
import app.map.search.TrailListFragment
import app.model.CommonResponse
import app.model.PageInfo
import app.model.PageType
import app.telemetry.TelemetryProxy
import app.model.Trail
import app.trail.ShowMessageCoroutine
import app.trail.SwitchToRemoteCoroutine
import app.trail.TrailDetailFragment
import app.trail.TrailViewModel
import app.trail.UploadErrorRunnable
import app.trail.UploadResultRunnable
import app.ui.BoundsCallback
import app.ui.ChildLayoutParams
import com.bumptech.glide.c_2
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.tasks.TaskCompletionSource
import common.Errors
import events.EventCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import menu.MenuCallback
import menu.MenuModel
import menuhost.MenuProviderEntry
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import app.res.StringResources
import ipc.RemoteProxy
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shared callback whose behaviour depends on [kind]; [target] holds the object it works on.
 */
internal class CompositeCallback: RemoteCall<Any, Any>, IndexCallback, Callback, EventCallback, MenuItemClickListener, MenuCallback, BoundsCallback, com.github.mikephil.charting.listener.OnChartValueSelectedListener {

    /**
     * Set by the constructors and read by every override; its runtime type must match the role the
     * caller uses.
     */
    @JvmField
    var target: Any? = null

    /**
     * The no-argument constructor sets 12, the TelemetryData constructor 5 and the
     * SignInHubActivity constructor 4; only onResponse and onFailure branch on it, on 7 versus any
     * other value.
     */
    @JvmField
    val kind: Int

    constructor() {
        this.kind = 12
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(target: TelemetryData) {
        this.kind = 5
        this.target = target
    }

    constructor(target: SignInHubActivity) {
        this.kind = 4
        this.target = target
    }

    /**
     * Writes the interface token, the presence flag and the request into one parcel, then calls
     * transaction code 1 with a null reply and IBinder.FLAG_ONEWAY (1), so no reply is read. If
     * transact throws, finally still recycles the parcel, but setResult is skipped and the
     * exception propagates.
     */
    override fun accept(client: Any, completion: Any) {
        @Suppress("UNCHECKED_CAST")
        val taskCompletion = completion as TaskCompletionSource<Any?>
        val proxy: RemoteProxy = (client as BaseGmsClient<*>).service as TelemetryProxy
        val data = Parcel.obtain()
        data.writeInterfaceToken(proxy.descriptor)
        val request = target as TelemetryData
        // 1 marks the parcelable that follows as present
        data.writeInt(1)
        request.writeToParcel(data, 0)
        try {
            proxy.remote.transact(1, data, null, 1)
        } finally {
            // After recycle the parcel goes back to the pool and must not be touched.
            data.recycle()
        }
        taskCompletion.setResult(null)
    }

    /**
     * Bottom edge including the item decoration and the bottom margin; for example, a decorated
     * bottom of 300 with a margin of 8 gives 308.
     */
    override fun getChildEnd(view: View): Int {
        val decoratedBottom = view.layoutParams as ChildLayoutParams
        return (target as RecyclerView.LayoutManager).getDecoratedBottom(view) + decoratedBottom.bottomMargin
    }

    /**
     * Opens the tapped trail with three labels taken from pageInfo. A null pageInfo gives Unknown
     * for all three. A Home page with detail "lake" gives (Home, Rcmd, Lake), and with empty
     * detail gives (Home, Rcmd, Unknown). Any other page gives its name, its section name, and the
     * detail or Unknown. A position outside the item list throws.
     */
    override fun onSelect(position: Int) {
        val fragment = target as TrailListFragment
        val trail = (fragment.adapter.items as ArrayList<*>)[position] as Trail
        val currentPageInfo: PageInfo? = fragment.pageInfo
        var pageLocation = "Unknown"
        val profileData: Triple<String, String, String>
        if (currentPageInfo == null) {
            profileData = Triple("Unknown", "Unknown", "Unknown")
        } else {
            val detail = currentPageInfo.detail
            val page = currentPageInfo.page
            if (page == PageType.Home) {
                var keyword: String? = if (detail.length > 0) detail else null
                if (keyword != null) {
                    // capitalize the first letter
                    if (keyword.length > 0) {
                        keyword = keyword[0].toString().uppercase() + keyword.substring(1)
                    }
                    pageLocation = keyword
                }
                profileData = Triple(page.name, "Rcmd", pageLocation)
            } else {
                profileData = Triple(
                    page.name,
                    currentPageInfo.section.name,
                    if (detail.length != 0) detail else pageLocation
                )
            }
        }
        ListUtils.openTrail(fragment.requireContext(), trail, profileData.first, profileData.second, profileData.third)
    }

    /**
     * Together with getParentEnd this bounds the area between the paddings; for example, a height
     * of 1000 with a bottom padding of 40 makes the end 960.
     */
    override fun getParentStart(): Int = (target as RecyclerView.LayoutManager).paddingTop

    override fun getParentEnd(): Int {
        val layoutManager = target as RecyclerView.LayoutManager
        return layoutManager.height - layoutManager.paddingBottom
    }

    /**
     * The second argument is forwarded as the item count, not as an end position.
     */
    fun dispatchRangeInserted(from: Int, to: Int) {
        (target as RecyclerView.Adapter<*>).notifyItemRangeInserted(from, to)
    }

    override fun getChildAt(index: Int): View? = (target as RecyclerView.LayoutManager).getChildAt(index)

    /**
     * Mirrors getChildEnd by subtracting the top margin, so a decorated top of 120 with a margin
     * of 8 gives 112.
     */
    override fun getChildStart(view: View): Int {
        val topDecorationHeight = view.layoutParams as ChildLayoutParams
        return (target as RecyclerView.LayoutManager).getDecoratedTop(view) - topDecorationHeight.topMargin
    }

    /**
     * The two arguments are forwarded as the from and to positions of a move.
     */
    fun dispatchScroll(handle: Int, cmd: Int) {
        (target as RecyclerView.Adapter<*>).notifyItemMoved(handle, cmd)
    }

    /**
     * Reads the menu builder callback through reflection; if none is set, nothing happens. If one
     * is set, a null argument throws, because the forwarding extension force-unwraps it.
     */
    override fun onModeChange(callback: MenuModel?) {
        val listener = (target as ActionMenuView).mMenuBuilderCallback
        if (listener != null) {
            listener.onMenuModeChange(callback)
        }
    }

    /**
     * Only works when the click listener is itself a CompositeCallback whose target is a Toolbar.
     * It asks that toolbar's menu providers in list order and stops at the first that returns
     * true. With no listener it returns false; a null item throws once a provider is reached.
     */
    override fun onItemSelected(menu: MenuModel?, item: MenuItem?): Boolean {
        val listener = (target as ActionMenuView).mOnMenuItemClickListener
        if (listener != null) {
            @Suppress("UNCHECKED_CAST")
            val entries = ((listener as CompositeCallback).target as Toolbar).mMenuHostHelper.mMenuProviders as CopyOnWriteArrayList<MenuProviderEntry>
            for (entry in entries) {
                if (entry.onMenuItemSelected(item!!)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Both branches launch or post their follow-up work so it runs on the main thread rather than
     * in this callback.
     */
    override fun onResponse(request: Call, response: Response) {
        when (kind) {
            // kind 7: the view model handles the result
            7 -> response.use {
                val decrypted: String = CipherHelper.decryptWithDefaultKey(response.body?.string() ?: "")
                val commonResponse: CommonResponse? = c_2.M(decrypted)
                val viewModel = target as TrailViewModel
                if (commonResponse != null && commonResponse.retCode == 200) {
                    // Only a parsed response with retCode 200 counts as success; a parse failure
                    // falls to the default error text.
                    viewModel.viewModelScope.launch(Dispatchers.Main, block = SwitchToRemoteCoroutine(viewModel, null))
                } else {
                    val errorMessage = if (commonResponse != null) commonResponse.message else StringResources.getString(R.string.book_trail_default_error)
                    viewModel.viewModelScope.launch(Dispatchers.Main, block = ShowMessageCoroutine(viewModel, errorMessage, null))
                }
            }
            else -> {
                val commonResponse: CommonResponse? = response.use {
                    // A missing body throws here, while a null parse result is passed on to the
                    // runnable unchanged.
                    c_2.M(CipherHelper.decryptWithDefaultKey(response.body!!.string()))
                }
                val trailDetailFragment = target as TrailDetailFragment
                val binding = trailDetailFragment.binding as TrailDetailBinding?
                if (binding != null) {
                    val root: View? = binding.root
                    if (root != null) {
                        root.post(UploadResultRunnable(commonResponse, trailDetailFragment))
                    }
                }
            }
        }
    }

    override fun onFailure(request: Call, e: IOException) {
        when (kind) {
            7 -> {
                // An exception without a message falls back to the default error string.
                val errorMessage: String = e.localizedMessage ?: StringResources.getString(R.string.book_trail_default_error)
                val viewModel = target as TrailViewModel
                viewModel.viewModelScope.launch(Dispatchers.Main, block = ShowMessageCoroutine(viewModel, errorMessage, null))
            }
            else -> {
                val trailDetailFragment = target as TrailDetailFragment
                val binding = trailDetailFragment.binding as TrailDetailBinding?
                if (binding != null) {
                    val root: View? = binding.root
                    if (root != null) {
                        // Posting to the root view keeps fragment UI work on the main thread; as
                        // in onResponse, a missing binding drops the error.
                        root.post(UploadErrorRunnable(trailDetailFragment, e, 1))
                    }
                }
            }
        }
    }

    /** kind 8: a point picked on the track page's chart (its entry's data is the point's index) is marked on the map. */
    override fun onValueSelected(e: com.github.mikephil.charting.data.Entry?, h: com.github.mikephil.charting.highlight.Highlight?) {
        (target as app.trail.TrackDetailFragment).binding?.trackMap?.setSelectedIndex(e?.data as? Int)
    }

    /**
     * Clears the map mark that onValueSelected set.
     */
    override fun onNothingSelected() {
        (target as app.trail.TrackDetailFragment).binding?.trackMap?.setSelectedIndex(null)
    }

    companion object {

        /** Throws when [list] is not empty. */
        @JvmStatic
        fun ensureExhausted(list: List<*>) {
            // Only the first element matters: an empty list returns normally, and otherwise the
            // error is built from the iterator positioned at that element.
            val it = list.iterator()
            if (it.hasNext()) {
                throw Errors.fromNext(it)
            }
        }
    }
}

/**
 * Looks the field up on exactly the given class, not its superclasses, and unlocks it because the
 * fields read below are private. It throws NoSuchFieldException if the library has no field with
 * that name.
 */
private fun readField(owner: Any, type: Class<*>, name: String): Any? =
    type.getDeclaredField(name).apply { isAccessible = true }.get(owner)

/**
 * These properties read library internals by field name, so they depend on those fields existing
 * with the types cast to.
 */
private val ActionMenuView.mMenuBuilderCallback: androidx.appcompat.view.menu.MenuBuilder.Callback?
    get() = readField(this, ActionMenuView::class.java, "mMenuBuilderCallback") as androidx.appcompat.view.menu.MenuBuilder.Callback?

private val ActionMenuView.mOnMenuItemClickListener: ActionMenuView.OnMenuItemClickListener?
    get() = readField(this, ActionMenuView::class.java, "mOnMenuItemClickListener") as ActionMenuView.OnMenuItemClickListener?

private val Toolbar.mMenuHostHelper: androidx.core.view.MenuHostHelper
    get() = readField(this, Toolbar::class.java, "mMenuHostHelper") as androidx.core.view.MenuHostHelper

/**
 * Iterating this copy-on-write list walks a snapshot, so providers added during iteration are not
 * visited.
 */
private val androidx.core.view.MenuHostHelper.mMenuProviders: CopyOnWriteArrayList<*>
    get() = readField(this, androidx.core.view.MenuHostHelper::class.java, "mMenuProviders") as CopyOnWriteArrayList<*>

/**
 * Bridges the nullable MenuModel to the library callback by force-unwrapping it.
 */
private fun androidx.appcompat.view.menu.MenuBuilder.Callback.onMenuModeChange(menu: MenuModel?) = onMenuModeChange(menu!!)
