/*
 * Shows a pager of photo URLs taken from the "photo_urls" and "initial_index" arguments inside a
 * dialog. onCreateView builds the binding from three required views, and onViewCreated wires the
 * adapter, counter, preloading and a page callback. onDestroyView undoes the callback and drops
 * the binding. onDismiss fires a one-shot callback. The binding's first, second and third fields
 * are the close button, the page indicator and the pager.
 */
package app.trail

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import app.map.ClickHandler
import app.res.StringResources
import app.tasks.ItemListBinding

class PhotoViewerFragment : DialogFragment() {

    /**
     * The binding is non-null only between onCreateView and onDestroyView, and every !! access
     * here depends on that.
     */
    private var binding: ItemListBinding? = null
    var onDismissCallback: (() -> Unit)? = null
    // Page callback kept so it can be unregistered in onDestroyView()
    private var pageCallback: ListPageChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NORMAL, 16973831)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflate = inflater.inflate(2131427379, container, false)
        // id follows the view being looked up, so the exception below names the first required
        // view that is missing.
        var id = 2131230874
        val close_button = ViewBindings.findChildViewById<View>(inflate, 2131230874) as ImageButton?
        if (close_button != null) {
            id = 2131231754
            val page_indicator = ViewBindings.findChildViewById<View>(inflate, 2131231754) as TextView?
            if (page_indicator != null) {
                id = 2131231883
                val image_pager = ViewBindings.findChildViewById<View>(inflate, 2131231883) as ViewPager2?
                if (image_pager != null) {
                    val constraintLayout = inflate as ConstraintLayout
                    binding = ItemListBinding(constraintLayout, close_button, page_indicator, image_pager, 21)
                    return constraintLayout
                }
            }
        }
        // This is reached only when one of the three required children is absent.
        val resourceName = inflate.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        // Unregister the page callback before the binding goes away
        pageCallback?.let { (binding!!.third as ViewPager2).unregisterOnPageChangeCallback(it) }
        pageCallback = null
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing list becomes empty, so the pager shows no pages and preloading returns at
        // once.
        val imageUrls = requireArguments().getStringArrayList("photo_urls") ?: emptyList()
        val i = requireArguments().getInt("initial_index", 0)

        val lastIndex = (imageUrls as Collection<*>).size - 1
        // The start index is clamped to the list, so 5 URLs with index 9 give 4, and an empty list
        // gives 0.
        val currentPosition = i.coerceIn(0, if (lastIndex < 0) 0 else lastIndex)
        (binding!!.third as ViewPager2).setAdapter(ContentAdapter(imageUrls))
        // Keep up to three neighbouring pages alive
        (binding!!.third as ViewPager2).setOffscreenPageLimit(kotlin.math.min(3, if (imageUrls.size >= 1) imageUrls.size else 1))
        // Larger off-screen item cache on the pager's inner RecyclerView
        ((binding!!.third as ViewPager2).getChildAt(0) as? RecyclerView)?.setItemViewCacheSize(6)
        (binding!!.third as ViewPager2).setCurrentItem(currentPosition, false)

        (binding!!.first as ImageButton).setOnClickListener(ClickHandler(10, this))

        // The pager's item is read after setCurrentItem, so the counter shows the clamped
        // position.
        showPageCounter((binding!!.third as ViewPager2).currentItem, imageUrls.size)

        // Preload the photos around the current position
        preloadPhotos(this, imageUrls, currentPosition)

        // Page callback kept for unregistering in onDestroyView()
        val callback = ListPageChangeListener(this, imageUrls)
        pageCallback = callback
        (binding!!.third as ViewPager2).registerOnPageChangeCallback(callback)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window can be null, in which case no animation is set.
        dialog.window?.setWindowAnimations(android.R.style.Animation_Dialog)
        return dialog
    }

    /**
     * Preloads indices i-2 through i+2, clipped to the list. Size 10 with i=5 loads 3..7, and size
     * 4 with i=0 loads 0..2.
     */
    fun preloadPhotos(fragment: PhotoViewerFragment, list: List<String?>, i: Int) {
        if (list.isEmpty()) {
            return
        }
        var index = Math.max(0, i - 2)
        val end = Math.min(list.size - 1, i + 2)
        // This happens when i lies past the list, for example size 3 with i=10 gives 8 > 2.
        if (index > end) {
            return
        }
        while (true) {
            val context = fragment.context
            // This throws when the fragment has no context, that is, when it is not attached.
            com.bumptech.glide.util.Preconditions.checkNotNull(context, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).")
            // Each request is bound to this fragment through Glide's RequestManagerRetriever.
            val request = com.bumptech.glide.Glide.get(context!!).requestManagerRetriever.get(fragment).load(list.get(index))
            request.preload()
            // end is inclusive, so the loop stops after loading it.
            if (index == end) {
                return
            } else {
                index++
            }
        }
    }

    /**
     * Position 0 of 5 shows "1 / 5"; one or no photos show a string resource instead.
     */
    fun showPageCounter(position: Int, count: Int) {
        (binding!!.second as TextView).setText(if (count > 1) "${position + 1} / $count" else StringResources.getString(2131755301))
    }

    override fun onDismiss(dialog: DialogInterface) {
        this.onDismissCallback?.invoke()
        // The callback is cleared so it fires at most once per assignment.
        this.onDismissCallback = null
        super.onDismiss(dialog)
    }
}
