/*
 * Feeds a RecyclerView from one of three sources, picked by the constructor and kept in mode: a
 * list of image strings (0), a list of feedback messages (1), or the URLs of an ImageGalleryView
 * (2). Every override switches on mode and casts items to the matching type, so items and mode
 * must always agree. Creation inflates the layout for the mode and builds its holder. Binding
 * loads images through Glide or fills message bubbles. Recycling clears the Glide request only in
 * mode 0.
 */
package app.trail

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.feedback.FeedbackMessage
import app.feedback.FeedbackViewHolder
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import app.trail2.ImageViewHolder
import app.trail2.MultiClickListener
import app.ui.RecyclerAdapterBase
import app.ui.RecyclerItemHolder
import com.bumptech.glide.Glide
import com.velvefen.ui.widget.ImageGalleryView
import com.velvefen.ui.widget.ZoomableImageView
import editlist.EditListBinding
import options.RequestOption
import signature.SignatureKey
import toolbar.ToolbarBinding
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import viewutil.ViewUtils
import java.io.File
import java.util.Date

class ContentAdapter : RecyclerAdapterBase {

    val items: Any
    val mode: Int

    /**
     * Stable ids are turned on only for the string list, the one mode where getItemId derives its
     * own ids.
     */
    constructor(data: List<String>) : super() { items = data; mode = 0; setHasStableIds(true) }
    constructor() : super() { items = ArrayList<Any>(); mode = 1 }
    constructor(data: ImageGalleryView) : super() { items = data; mode = 2 }

    override fun getItemCount(): Int = when (mode) {
        0 -> (items as List<*>).size
        1 -> (items as ArrayList<*>).size
        else -> (items as ImageGalleryView).imageUrls.size
    }

    override fun getItemId(position: Int): Long = when (mode) {
        // The id is the string's hash, so a URL keeps its id when the list is reordered, and equal
        // strings get equal ids.
        0 -> (items as List<String>)[position].hashCode().toLong()
        else -> super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerItemHolder = when (mode) {
        0 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.viewholder_fullscreen_photo, parent, false)
            // If photoView is absent, the failure happens at creation, and the message carries the
            // resource name.
            val photoView = ViewUtils.findChildViewById(view, R.id.photoView) as ZoomableImageView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.photoView)
                )
            GalleryViewHolder(ToolbarBinding(17, view as FrameLayout, photoView, false))
        }
        1 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_feedback_message, parent, false)
            // 依次查找子视图，记录第一个缺失的 ID
            var missingId = R.id.selfBubble
            // binding stays null unless every lookup succeeds. Because missingId is advanced
            // before each lookup, a failure reports the view that was not found; for example, if
            // selfTime is absent the error names selfTime.
            var binding: EditListBinding? = null
            val selfBubble = ViewUtils.findChildViewById(view, R.id.selfBubble) as LinearLayout?
            if (selfBubble != null) {
                missingId = R.id.selfContent
                val selfContent = ViewUtils.findChildViewById(view, R.id.selfContent) as TextView?
                if (selfContent != null) {
                    missingId = R.id.selfName
                    // selfName is only checked for presence and is not passed into the binding.
                    if (ViewUtils.findChildViewById(view, R.id.selfName) as TextView? != null) {
                        missingId = R.id.selfTime
                        val selfTime = ViewUtils.findChildViewById(view, R.id.selfTime) as TextView?
                        if (selfTime != null) {
                            missingId = R.id.otherContent
                            val otherContent = ViewUtils.findChildViewById(view, R.id.otherContent) as TextView?
                            if (otherContent != null) {
                                missingId = R.id.otherTime
                                val otherTime = ViewUtils.findChildViewById(view, R.id.otherTime) as TextView?
                                if (otherTime != null) {
                                    missingId = R.id.otherBubble
                                    val otherBubble = ViewUtils.findChildViewById(view, R.id.otherBubble) as LinearLayout?
                                    if (otherBubble != null) {
                                        binding = EditListBinding(
                                            view as FrameLayout, selfBubble, selfContent, selfTime,
                                            otherContent, otherTime, otherBubble
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            FeedbackViewHolder(
                binding ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            )
        }
        else -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.viewholder_fullscreen_image, parent, false)
            ImageViewHolder(this, view)
        }
    }

    /** RecyclerView 回收 ViewHolder 时调用 — 取消未完成的 Glide 请求并重置缩放。*/
    override fun onViewRecycled(holder: RecyclerItemHolder) {
        if (mode == 0) {
            val h = holder as GalleryViewHolder
            val v = h.binding.photoView as ZoomableImageView
            Glide.with(h.itemView.context).clear(v)
            v.fitToView()
        }
    }

    override fun onBindViewHolder(holder: RecyclerItemHolder, position: Int) {
        val items = this@ContentAdapter.items
        when (mode) {
            0 -> {
                val h = holder as GalleryViewHolder
                val v = h.binding.photoView as ZoomableImageView
                Glide.with(v.context)
                    .load((items as List<String>)[position])
                    .set(RequestOption.ENABLED, true)
                    .error(R.drawable.ic_image_broken)
                    .into(v)
            }
            1 -> {
                val h = holder as FeedbackViewHolder
                val item = (items as ArrayList<*>)[position] as FeedbackMessage
                // createTime is treated as seconds and scaled to milliseconds, so 90 becomes
                // 90000. A value of zero or below leaves the time text empty.
                val date = if (item.createTime > 0) h.dateFormat.format(Date(item.createTime * 1000)) else ""
                // Both bubbles are set on every bind because holders are reused; only the bubble
                // for the sender stays visible.
                if (item.isFromUser) {
                    h.binding.otherBubble.visibility = View.GONE
                    h.binding.selfBubble.visibility = View.VISIBLE
                    h.binding.selfTime.text = date
                    h.binding.selfContent.text = item.content
                } else {
                    h.binding.selfBubble.visibility = View.GONE
                    h.binding.otherBubble.visibility = View.VISIBLE
                    h.binding.otherTime.text = date
                    h.binding.otherContent.text = item.content
                }
            }
            else -> {
                val h = holder as ImageViewHolder
                val adapter = items as ImageGalleryView
                // A position past the URL list returns before loading, and the holder keeps
                // whatever it showed last.
                if (position >= adapter.imageUrls.size) return
                val url = adapter.imageUrls[position]
                val v = h.imageView
                // 以 "/" 开头且文件存在时加载本地文件，否则按 URL 加载
                val localFile = (if (url.startsWith("/")) url else null)?.let { File(it) }
                // A path such as "/x.jpg" that does not exist falls back to the string itself as
                // the Glide model, and so does anything not starting with "/".
                val model: Any = if (localFile == null || !localFile.exists()) url else localFile
                // The 16 ms fade has cross-fade disabled, so the placeholder is not faded out
                // while the image fades in.
                val request = Glide.with(v.context)
                    .`as`(Drawable::class.java)
                    .load(model)
                    .placeholder(R.drawable.ic_image_placeholder)
                    .error(R.drawable.ic_image_broken)
                    .centerCrop()
                    .transition(DrawableTransitionOptions().crossFade(
                        DrawableCrossFadeFactory.Builder(16).setCrossFadeEnabled(false).build()
                    ))
                // 本地文件按路径和修改时间生成签名，文件变化后重新加载
                (if (url.startsWith("/")) url else null)
                    ?.let { File(it) }
                    ?.takeIf { it.exists() }
                    ?.let { request.signature(SignatureKey("${it.absolutePath}:${it.lastModified()}")) }
                // The load starts only after the optional signature is applied; remote URLs and
                // missing files keep Glide's default cache key.
                request.into(v)
                // The listener is replaced on every bind so that a reused holder carries its
                // current position and url.
                h.itemView.setOnClickListener(
                    MultiClickListener(position, 2, h.callback.items as ImageGalleryView, url)
                )
            }
        }
    }

}
