/*
 * Packs several unrelated jobs into one object made of an untyped data slot and an int slot, and
 * each job reads both through its own cast: dialog settings and theme, a min-heap array and its
 * size, a byte buffer and read offset, a compress format and quality, or a bottom-sheet behavior
 * and target state. Callers must build it with the constructor that matches the job, because a
 * method used on the wrong kind of data fails at its cast. For dialogs, the setters fill
 * DialogParams, and create or show copies those settings into a new dialog's controller. The heap
 * methods and the varint readers rewrite value as they work, so value moves with each call.
 */
package app.geo

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.AbsListView
import android.widget.ListAdapter
import android.widget.ListView
import androidx.core.view.accessibility.AccessibilityViewCommand
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dialog.AppAlertDialog
import dialog.DialogParams
import dialog.ItemAdapter
import dialog.ItemClickHandler
import scheduling.HeapNode
import java.io.ByteArrayOutputStream

/**
 * Multi-purpose holder of an object and an int: builds dialogs from [DialogParams], maintains a
 * binary heap of [HeapNode]s, reads TRBD varints from a byte array, compresses bitmaps and sets a
 * bottom sheet state.
 */
open class AlertBuilder : AccessibilityViewCommand, ResourceTranscoder<Bitmap, ByteArray> {
    /**
     * Untyped payload that each method casts for itself: DialogParams for the dialog setters and
     * create, Array<HeapNode?> for the heap, ByteArray for the varint readers,
     * Bitmap.CompressFormat for transcode and BottomSheetBehavior for perform.
     */
    @JvmField
    var data: Any? = null

    /**
     * Companion int: the dialog theme id, the slot of the last heap node (the heap size), the next
     * byte offset for varint reads, the compression quality, or the bottom-sheet state that
     * perform applies.
     */
    @JvmField
    var value: Int = 0

    constructor(value: Int, data: Any?) {
        this.data = data
        this.value = value
    }

    /**
     * Leaves value at 0, which means reading from offset zero or an empty heap.
     */
    constructor(data: Any?) {
        this.data = data
    }

    /**
     * Resolves the theme for id 0 and passes the result on, so the two-argument constructor
     * resolves that id a second time.
     */
    constructor(context: Context) : this(context, AppAlertDialog.resolveDialogTheme(context, 0))

    constructor(context: Context, themeResId: Int) {
        // The params keep a context wrapped with the resolved theme, so id-based setters and list
        // inflation in create go through the dialog theme, while value keeps the id as given for
        // AppAlertDialog.
        data = DialogParams(ContextThemeWrapper(context, AppAlertDialog.resolveDialogTheme(context, themeResId)))
        value = themeResId
    }

    /**
     * Leaves data null and value 0, so data must be assigned before any method is used, since
     * every method casts it to a non-null type.
     */
    constructor()

    /**
     * Creates a dialog with the arguments supplied to this builder without showing it.
     */
    open fun create(): AppAlertDialog {
        val params = data as DialogParams
        val dialog = AppAlertDialog(params.context, value)
        val customTitleView = params.customTitleView
        val controller = dialog.controller
        // A custom title view replaces both the title and the icon, and params.title and
        // params.icon are then ignored.
        if (customTitleView != null) {
            controller.customTitleView = customTitleView
        } else {
            val title = params.title
            if (title != null) {
                controller.title = title
                // The title is stored on the controller in every case and is written into a view
                // only when the controller already has one.
                val titleView = controller.titleView
                if (titleView != null) {
                    titleView.text = title
                }
            }
            val icon = params.icon
            if (icon != null) {
                controller.icon = icon
                val iconView = controller.iconView
                if (iconView != null) {
                    iconView.visibility = View.VISIBLE
                    iconView.setImageDrawable(icon)
                }
            }
        }
        val message = params.message
        if (message != null) {
            controller.message = message
            val messageView = controller.messageView
            if (messageView != null) {
                messageView.text = message
            }
        }
        // The codes -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
        // BUTTON_NEUTRAL; a button is added only when its text is set, and its listener may be
        // null.
        val positiveText = params.positiveButtonText
        if (positiveText != null) {
            controller.setButton(-1, positiveText, params.positiveButtonListener)
        }
        val negativeText = params.negativeButtonText
        if (negativeText != null) {
            controller.setButton(-2, negativeText, params.negativeButtonListener)
        }
        val neutralText = params.neutralButtonText
        if (neutralText != null) {
            controller.setButton(-3, neutralText, params.neutralButtonListener)
        }
        // The list view is inflated from the controller's layout only when setAdapter supplied an
        // adapter.
        if (params.adapter != null) {
            val listView = params.inflater.inflate(controller.listLayout, null) as ListView
            val itemLayout = if (params.isSingleChoice) controller.singleChoiceItemLayout else controller.listItemLayout
            val adapter = params.adapter
            controller.adapter = if (adapter == null) {
                ItemAdapter(params.context, itemLayout, android.R.id.text1, null)
            } else {
                adapter as ListAdapter
            }
            // checkedItem is copied even when single-choice mode is off.
            controller.checkedItem = params.checkedItem
            // Row clicks are routed through ItemClickHandler only when setAdapter was given a
            // listener.
            if (params.onClickListener != null) {
                listView.onItemClickListener = ItemClickHandler(params, controller)
            }
            if (params.isSingleChoice) {
                listView.choiceMode = AbsListView.CHOICE_MODE_SINGLE
            }
            controller.listView = listView
        }
        val view = params.view
        if (view != null) {
            controller.view = view
            controller.viewSpacingSpecified = false
        }
        dialog.setCancelable(params.cancelable)
        // Outside-touch cancelling is only ever switched on here, never off.
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true)
        }
        // Cancel and dismiss listeners are set even when they are null, which replaces any
        // listeners set earlier; the key listener is set only when one is present.
        dialog.setOnCancelListener(params.onCancelListener)
        dialog.setOnDismissListener(params.onDismissListener)
        val onKeyListener = params.onKeyListener
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener)
        }
        return dialog
    }

    /**
     * Moves [node] up the heap from [index] while it is due earlier than its parent.
     */
    @Suppress("UNCHECKED_CAST")
    open fun siftUp(index: Int, node: HeapNode) {
        var position = index
        while (true) {
            // Slots start at 1, so the parent is position / 2, and reaching 0 means the node sits
            // at the root; from position 5 the climb visits 2, then 1, then stops at 0.
            val parent = position shr 1
            if (parent == 0) {
                break
            }
            val parentNode = (data as Array<HeapNode?>)[parent]!!
            // Times are compared through their difference, and the climb stops once node.time
            // minus the parent's time is zero or more, so a node never passes a parent that has
            // the same time.
            if (0L.compareTo(node.time - parentNode.time) <= 0) {
                break
            }
            // The parent drops into the hole and its index follows it, which keeps each node's
            // index equal to its slot; node itself is written once, at its final slot.
            parentNode.index = position
            (data as Array<HeapNode?>)[position] = parentNode
            position = parent
        }
        (data as Array<HeapNode?>)[position] = node
        node.index = position
    }

    /**
     * Reads an unsigned varint of at most five bytes, advancing the read position.
     */
    open fun readVarint(): Long {
        // Each byte adds 7 bits, lowest group first, and its high bit says that more bytes follow;
        // for bytes 0x96 0x01 the result is 0x16 + (1 shl 7) = 150, and value advances by 2.
        var result = 0L
        for (i in 0 until 5) {
            val position = value
            val bytes = data as ByteArray
            // When the bytes run out mid-number this throws, leaving value at the end of the
            // array.
            if (position >= bytes.size) {
                throw IllegalArgumentException("TRBD data is truncated")
            }
            value = position + 1
            val current = bytes[position]
            // The fifth byte may carry only 4 payload bits (4 * 7 + 4 = 32), so results fit in 32
            // bits, and a fifth byte with its continuation bit set is refused here.
            if (i == 4 && (current.toInt() and 0xf0) != 0) {
                throw IllegalArgumentException("Invalid TRBD varint")
            }
            val bits = current.toInt() and 0x7f
            result = result or (bits.toLong() shl (i * 7))
            if ((current.toInt() and 0x80) == 0) {
                // A last byte of zero after earlier bytes adds nothing, so 0x80 0x00 is refused as
                // a longer spelling of 0, while a lone 0x00 is accepted.
                if (i != 0 && bits == 0) {
                    throw IllegalArgumentException("Non-canonical TRBD varint")
                }
                return result
            }
        }
        throw IllegalStateException("Invalid TRBD varint")
    }

    /**
     * Compresses the bitmap with the configured format and quality and releases the source.
     */
    override fun transcode(resource: Resource<Bitmap>, options: Options): Resource<ByteArray> {
        val stream = ByteArrayOutputStream()
        // value is the quality passed to Bitmap.compress (0 to 100) and data is the format; the
        // source resource is recycled right after compressing, so only the copied bytes outlive
        // this call.
        resource.get().compress(data as Bitmap.CompressFormat, value, stream)
        resource.recycle()
        return BytesResource(stream.toByteArray())
    }

    /**
     * Reads a zigzag-encoded signed varint.
     */
    open fun readSignedVarint(): Int {
        val raw = readVarint().toInt()
        // Zigzag decoding maps even raw values to non-negative numbers and odd ones to negatives:
        // 4 gives 2 and 3 gives -2; toInt keeps all 32 bits that readVarint can return.
        return -(raw and 1) xor (raw ushr 1)
    }

    /**
     * Moves the sheet to the state held in value and reports the action as handled, whatever view
     * and arguments are passed in.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        (data as BottomSheetBehavior<*>).state = value
        return true
    }

    /**
     * Removes [node] from the heap, filling its slot with the last node and restoring the order.
     */
    @Suppress("UNCHECKED_CAST")
    open fun remove(node: HeapNode) {
        var position = node.index
        // A node that is not in the heap has index -1, so removing the same node twice fails here
        // with IllegalArgumentException.
        require(position != -1)
        // The node in the last slot fills the gap: that slot is cleared and the size in value
        // drops by one before the order is repaired.
        val last = value
        val lastNode = (data as Array<HeapNode?>)[last]!!
        node.index = -1
        (data as Array<HeapNode?>)[last] = null
        value = last - 1
        if (node === lastNode) {
            return
        }
        // The sign picks the repair: 0 means equal times, so the slot is simply filled; below 0
        // means lastNode is later and sinks; above 0 means it is earlier and climbs through
        // siftUp.
        val order = 0L.compareTo(lastNode.time - node.time)
        if (order == 0) {
            (data as Array<HeapNode?>)[position] = lastNode
            lastNode.index = position
            return
        }
        if (order < 0) {
            while (true) {
                val left = position shl 1
                val right = left + 1
                val size = value
                var child: HeapNode
                if (right <= size) {
                    child = (data as Array<HeapNode?>)[left]!!
                    val rightNode = (data as Array<HeapNode?>)[right]!!
                    // Of two children the earlier one is chosen, and the right child wins a tie.
                    if (0L.compareTo(rightNode.time - child.time) >= 0) {
                        child = rightNode
                    }
                } else {
                    // Having no left child means position is a leaf, so sinking ends.
                    if (left > size) {
                        break
                    }
                    child = (data as Array<HeapNode?>)[left]!!
                }
                // Sinking stops once the chosen child is not earlier than lastNode; for example, a
                // lastNode with time 9 and children with times 4 and 7 trades places with the 4.
                if (0L.compareTo(child.time - lastNode.time) <= 0) {
                    break
                }
                // child.index equals the child's slot, so it becomes the next position to fill.
                val childIndex = child.index
                child.index = position
                (data as Array<HeapNode?>)[position] = child
                position = childIndex
            }
            (data as Array<HeapNode?>)[position] = lastNode
            lastNode.index = position
            return
        }
        siftUp(position, lastNode)
    }

    /**
     * create builds a list only when adapter is non-null, and handles row clicks only when
     * listener is non-null.
     */
    open fun setAdapter(adapter: ListAdapter?, listener: DialogInterface.OnClickListener?) {
        val params = data as DialogParams
        params.adapter = adapter
        params.onClickListener = listener
    }

    /**
     * Id-based setters look up the text at once through the themed params context, and a later
     * call replaces the earlier text.
     */
    open fun setMessageId(messageId: Int) {
        val params = data as DialogParams
        params.message = params.context.getText(messageId)
    }

    /**
     * Returns this so calls can be chained, unlike the id-based setters, which return nothing.
     */
    open fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): AlertBuilder {
        val params = data as DialogParams
        params.negativeButtonText = text
        params.negativeButtonListener = listener
        return this
    }

    open fun setNegativeButtonId(textId: Int, listener: DialogInterface.OnClickListener?) {
        val params = data as DialogParams
        params.negativeButtonText = params.context.getText(textId)
        params.negativeButtonListener = listener
    }

    open fun setNeutralButtonId(textId: Int, listener: DialogInterface.OnClickListener?) {
        val params = data as DialogParams
        params.neutralButtonText = params.context.getText(textId)
        params.neutralButtonListener = listener
    }

    open fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): AlertBuilder {
        val params = data as DialogParams
        params.positiveButtonText = text
        params.positiveButtonListener = listener
        return this
    }

    open fun setPositiveButtonId(textId: Int, listener: DialogInterface.OnClickListener?) {
        val params = data as DialogParams
        params.positiveButtonText = params.context.getText(textId)
        params.positiveButtonListener = listener
    }

    open fun setTitleId(titleId: Int) {
        val params = data as DialogParams
        params.title = params.context.getText(titleId)
    }

    /** Shows [view] as the dialog's content, below the message. */
    open fun setView(view: View?) {
        val params = data as DialogParams
        params.view = view
    }

    /**
     * Creates the dialog and shows it.
     */
    open fun show(): AppAlertDialog {
        // Each call runs create again, so every call builds and shows a new dialog from the
        // current params.
        val dialog = create()
        dialog.show()
        return dialog
    }
}
