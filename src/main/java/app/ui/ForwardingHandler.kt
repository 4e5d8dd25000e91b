/*
 * Adapts one object to several callback interfaces. Only the constructor and onSelect branch on
 * type; every other method casts target to the class it needs, so the target must match the
 * interface being used or a ClassCastException follows. The layout callbacks measure against a
 * RecyclerView.LayoutManager, decryptData runs a ZipCryptoEngine key stream, transact sends a
 * Parcelable over a binder, and the OkHttp callbacks post their outcome onto a
 * TrailDetailFragment's root view so it runs on the UI thread.
 */
package app.ui

import android.os.Parcel
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.map.search.IndexCallback
import app.map.search.MyTrailsFragment
import app.cronet.ipc.ListUtils
import app.location2.CipherHelper
import app.model.Trail
import app.trail.LegacySearchFragment
import app.trail.paramType
import app.trail.query
import app.trail.source
import app.trail.SearchFragment
import app.trail.TrailDetailFragment
import app.trail.UploadErrorRunnable
import app.trail.UploadResultRunnable
import errors.ExhaustiveError
import app.widget.TransactionHandler
import com.velvefen.hikely.NavigateActivity
import ipc.ResetHandler
import ipc.client.BinderHolder
import android.os.Parcelable
import ipc.task.ResultCallback
import net.lingala.zip4j.crypto.Decrypter
import net.lingala.zip4j.crypto.engine.ZipCryptoEngine
import net.lingala.zip4j.exception.ZipException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.LinkedHashMap

/**
 * Handler whose behavior is selected by [type]; [target] is the object it acts on.
 */
@Suppress("unused")
class ForwardingHandler(
    val type: Int,
    var target: Any?
) : BoundsCallback, Decrypter, TransactionHandler, IndexCallback, Callback, ResetHandler {

    /**
     * Every type but 3 starts with a null target.
     */
    constructor(type: Int) : this(type, null) {
        // Type 3 holds an access-ordered map
        if (type == 3) {
            // Access order with a 0 initial capacity means iteration goes from least to most
            // recently read.
            target = LinkedHashMap<Any, Any>(0, 0.75f, true)
        }
    }

    override fun getParentEnd(): Int {
        val m = target as RecyclerView.LayoutManager
        // With width 1080 and paddingRight 24 this returns 1056.
        return m.width - m.paddingRight
    }

    override fun decryptData(data: ByteArray, offset: Int, length: Int): Int {
        // Only negative values are rejected here. An offset plus length past the array end fails
        // inside the loop with an index exception.
        if (offset < 0 || length < 0) {
            throw ZipException("one of the input parameters were null in standard decrypt data")
        }
        // Each byte is XORed with the key stream, which then advances with the decrypted byte
        for (i in offset until offset + length) {
            // Masking makes the byte unsigned, so -1 becomes 255 before the XOR.
            val b = data[i].toInt() and 0xFF
            val ks = target as ZipCryptoEngine
            val value = (ks.decryptByte().toInt() xor b).toByte()
            ks.updateKeys(value)
            data[i] = value
        }
        // Reports the whole requested length as processed.
        return length
    }

    override fun getChildStart(child: View): Int {
        val lp = child.layoutParams as RecyclerView.LayoutParams
        val m = target as RecyclerView.LayoutManager
        // Subtracting the margin counts it as part of the child. A decorated left of 100 with
        // margin 8 gives 92.
        return m.getDecoratedLeft(child) - lp.leftMargin
    }

    override fun getChildAt(index: Int): View? {
        val m = target as RecyclerView.LayoutManager
        return m.getChildAt(index)
    }

    override fun getParentStart(): Int {
        return (target as RecyclerView.LayoutManager).paddingLeft
    }

    override fun onSelect(index: Int) {
        // Type 4 lists user trail lists and type 5 lists search results. Every other type is
        // treated as the legacy search screen. In each case index must lie inside the adapter's
        // items.
        when (type) {
            4 -> {
                val f = target as MyTrailsFragment
                val adapter = f.listAdapter
                val item = adapter.items[index] as app.model.TrailList
                ListUtils.openUserTrail(f.requireActivity(), item, "UserTrailList", item.id)
            }
            5 -> {
                val f = target as SearchFragment
                ListUtils.openTrail(f.requireActivity(), f.mResultAdapter.items[index], "Search", f.fromSource, f.query)
            }
            else -> {
                val f = target as LegacySearchFragment
                ListUtils.openTrail(f.requireActivity(), (f.mListAdapter.items as List<*>)[index] as Trail, f.source, f.paramType, f.query)
            }
        }
    }

    override fun getChildEnd(child: View): Int {
        val lp = child.layoutParams as RecyclerView.LayoutParams
        val m = target as RecyclerView.LayoutManager
        // Mirrors getChildStart: the right margin is added past the decorated right edge.
        return m.getDecoratedRight(child) + lp.rightMargin
    }

    fun onDrag(dy: Float) {
        val a = target as NavigateActivity
        // Dragging has no effect until the map is active and a minimum sheet height has been
        // measured.
        if (a.viewModel.state.mapActive.value && a.minSheetHeight != 0) {
            val target = ListUtils.toSheetOffset(a.sheetOffset - dy)
            // Clamp to the range allowed for the current target size
            val clamped = when (a.sheetSizeTarget.ordinal) {
                // Ordinal 0 bounds the sheet between min and mid, 1 between min and max, and 2
                // between mid and max.
                0 -> com.bumptech.glide.d_2.h(target, a.minSheetHeight, a.midSheetHeight)
                1 -> com.bumptech.glide.d_2.h(target, a.minSheetHeight, a.maxSheetHeight)
                2 -> com.bumptech.glide.d_2.h(target, a.midSheetHeight, a.maxSheetHeight)
                else -> throw ExhaustiveError()
            }
            a.setBottomSheetHeight(clamped)
        }
    }

    override fun transact(proxy: Any?, callback: Any?) {
        val m = (proxy as BinderHolder).getService()
        val data = Parcel.obtain()
        // The interface token goes first so the receiver can check the descriptor before reading.
        data.writeInterfaceToken(m.descriptor)
        val parcelable = target as Parcelable?
        if (parcelable == null) {
            // A leading 0 or 1 tells the reader whether parcel contents follow.
            data.writeInt(0)
        } else {
            data.writeInt(1)
            parcelable.writeToParcel(data, 0)
        }
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so there is no reply parcel.
            m.remote.transact(1, data, null, 1)
        } finally {
            // The parcel is recycled even if transact throws. In that case the callback below is
            // never reached.
            data.recycle()
        }
        (callback as ResultCallback).onResult(null)
    }

    fun resetState() {
        val a = target as NavigateActivity
        // Returns early while the map is inactive, leaving the sheet fields untouched.
        if (!a.viewModel.state.mapActive.value) return
        a.measureBottomSheet()
        a.sheetAnimator?.cancel()
        a.sheetSizeTarget = a.sheetSize
        a.sheetOffset = a.getSheetHeight()
    }

    override fun onFailure(call: Call, e: IOException) {
        val fragment = target as TrailDetailFragment
        // Throws if the fragment's binding has already been cleared.
        fragment.binding!!.root.post(UploadErrorRunnable(fragment, e, 0))
    }

    override fun onResponse(call: Call, response: Response) {
        // Throws on a null body. The text is decrypted with the default key before conversion.
        val result = com.bumptech.glide.c_2.M(CipherHelper.decryptWithDefaultKey(response.body!!.string()))
        val fragment = target as TrailDetailFragment
        fragment.binding!!.root.post(UploadResultRunnable(fragment, result))
    }
}
