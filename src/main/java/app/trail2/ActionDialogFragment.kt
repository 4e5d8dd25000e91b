/*
 * Builds a modal dialog with an optional title, an optional message and a row or column of
 * Material buttons. onCreateView inflates the layout and wraps its three required child views in
 * an ItemListBinding. onViewCreated then fills that binding from the arguments bundle and from the
 * buttons, showPrimary and cancelable fields, so those fields must be set before the view is
 * created. Each button comes from createButton, which picks a theme overlay and colors from the
 * action's variant and sends clicks to a TaggedClickListener holding the action and this fragment.
 * The binding exists only between onCreateView and onDestroyView.
 */
package app.trail2

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import app.callbacks.ActionCallback
import app.tasks.ItemListBinding
import app.navigate.TaggedClickListener
import app.res.StringResources
import com.google.android.material.button.MaterialButton

class ActionDialogFragment : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists; onViewCreated dereferences it with !! and relies on that.
     */
    var binding: ItemListBinding? = null

    /** Extra actions shown besides the primary one. */
    @JvmField
    var buttons: List<DialogAction> = emptyList()

    /** When true, the fixed primary action is shown together with [buttons]. */
    @JvmField
    var showPrimary: Boolean = true

    /** Applied to the dialog's cancelable flag. */
    @JvmField
    var cancelable: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.layout_action_dialog, container, false)
        // id always holds the view being looked up at that moment, so if a lookup fails it still
        // names the first missing child for the exception message.
        var id = R.id.button_container
        val buttonContainer = ViewBindings.findChildViewById<LinearLayout>(view, id)
        if (buttonContainer != null) {
            id = R.id.message
            val message = ViewBindings.findChildViewById<TextView>(view, id)
            if (message != null) {
                id = R.id.title
                val title = ViewBindings.findChildViewById<TextView>(view, id)
                if (title != null) {
                    // The layout's root must be a LinearLayout, because this cast throws
                    // otherwise.
                    val root = view as LinearLayout
                    binding = ItemListBinding(root, buttonContainer, message, title, 28)
                    return root
                }
            }
        }
        // Reached only when a lookup returned null; id then names that view, e.g. R.id.message
        // when the container was found but the message was not.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!

        val title = arguments?.getString(ARG_TITLE)
        b.title.text = title
        // A null or empty title hides the view with GONE so it takes no space; the message below
        // follows the same rule.
        b.title.visibility = if (!title.isNullOrEmpty()) View.VISIBLE else View.GONE
        val msg = arguments?.getString(ARG_MESSAGE)
        b.message.text = msg
        b.message.visibility = if (!msg.isNullOrEmpty()) View.VISIBLE else View.GONE

        // The fixed primary action.
        val primary = DialogAction(StringResources.string(R.string.ok), ButtonVariant.DEFAULT, ActionCallback(18, this))

        // A single extra action sits side by side with the primary one.
        if (buttons.size == 1 && showPrimary) {
            b.buttonContainer.orientation = LinearLayout.HORIZONTAL
            val primaryBtn = createButton(primary)
            val secondaryBtn = createButton(buttons.first())
            // Half the gap goes on the primary's end and half on the secondary's start, so the
            // space between them is one full modal_button_vertical_gap; e.g. a 16 px gap gives 8
            // px on each side.
            val buttonHorizontalMargin = resources.getDimensionPixelSize(R.dimen.modal_button_vertical_gap) / 2
            // These params replace the full-width ones from createButton: width 0 with weight 1
            // makes the two buttons split the row evenly, and the bottom margin is dropped.
            primaryBtn.layoutParams = LinearLayout.LayoutParams(
                0,
                resources.getDimensionPixelSize(R.dimen.modal_button_height),
                1f,
            ).apply {
                marginEnd = buttonHorizontalMargin
            }
            secondaryBtn.layoutParams = LinearLayout.LayoutParams(
                0,
                resources.getDimensionPixelSize(R.dimen.modal_button_height),
                1f,
            ).apply {
                marginStart = buttonHorizontalMargin
            }
            // The primary is added first, so it sits on the start side of the row.
            b.buttonContainer.addView(primaryBtn)
            b.buttonContainer.addView(secondaryBtn)
        } else {
            // Covers zero extra actions, one extra action when showPrimary is false, or several:
            // each is stacked full width in list order.
            b.buttonContainer.orientation = LinearLayout.VERTICAL
            buttons.forEach { action ->
                b.buttonContainer.addView(createButton(action))
            }
            if (showPrimary) {
                // The primary comes after all extras, with the larger
                // modal_button_vertical_gap_extra as its top margin; createButton always sets
                // LinearLayout params, so the as? cast succeeds.
                val primaryBtn = createButton(primary)
                (primaryBtn.layoutParams as? LinearLayout.LayoutParams)?.topMargin =
                    resources.getDimensionPixelSize(R.dimen.modal_button_vertical_gap_extra)
                b.buttonContainer.addView(primaryBtn)
            }
        }
        // Applied last from the field that setCancelable also updates, so a value set before the
        // view existed still reaches the dialog.
        isCancelable = cancelable
    }

    override fun getTheme(): Int {
        return R.style.ActionDialogFragmentTheme
    }

    /**
     * The style is applied through a ContextThemeWrapper when the button is built, and the
     * variant's colors and stroke are then set directly on top of it. TEXT sets only the text
     * color and leaves background and stroke to the theme.
     */
    private fun createButton(action: DialogAction): MaterialButton {
        val style = when (action.style) {
            ButtonVariant.DEFAULT -> R.style.ModalButton_Default
            ButtonVariant.DANGER -> R.style.ModalButton_Default
            ButtonVariant.PRIMARY -> R.style.ModalButton_Tertiary
            ButtonVariant.TEXT -> R.style.ModalButton_GhostDestructive
        }
        // With a null attribute set, the button takes its defaults from the wrapped theme alone.
        val button = MaterialButton(ContextThemeWrapper(requireContext(), style), null)
        button.text = action.title
        button.isAllCaps = false
        button.cornerRadius = button.resources.getDimensionPixelSize(R.dimen.modal_button_corner)
        button.minHeight = button.resources.getDimensionPixelSize(R.dimen.modal_button_height)
        // Drop the default vertical insets so the label is centered.
        button.insetTop = 0
        button.insetBottom = 0
        // Every button gets full width and a fixed height, with a gap below it.
        button.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            button.resources.getDimensionPixelSize(R.dimen.modal_button_height),
        ).apply {
            bottomMargin = button.resources.getDimensionPixelSize(R.dimen.modal_button_vertical_gap)
        }

        when (action.style) {
            ButtonVariant.DEFAULT -> {
                button.backgroundTintList = ColorStateList.valueOf(button.context.getColor(R.color.primary))
                button.setTextColor(button.context.getColor(R.color.on_primary))
                button.strokeWidth = 0
            }
            ButtonVariant.DANGER -> {
                button.backgroundTintList = ColorStateList.valueOf(button.context.getColor(R.color.tertiary))
                button.setTextColor(button.context.getColor(R.color.on_primary))
                button.strokeWidth = 0
            }
            ButtonVariant.PRIMARY -> {
                button.backgroundTintList = ColorStateList.valueOf(button.context.getColor(R.color.surface))
                button.setTextColor(button.context.getColor(R.color.on_surface))
                button.strokeColor = ColorStateList.valueOf(button.context.getColor(R.color.outline))
                // Outline is one density unit wide, at least 1 px.
                val outlineWidthPx = (1 * button.resources.displayMetrics.density).toInt().coerceAtLeast(1)
                // E.g. density 2.75 gives 2 px, while density 0.75 truncates to 0 and is raised to
                // 1.
                button.strokeWidth = outlineWidthPx
            }
            ButtonVariant.TEXT -> {
                button.setTextColor(button.context.getColor(R.color.primary))
            }
        }

        // The listener holds both the action and this fragment, so a click can be handled with
        // both.
        button.setOnClickListener(TaggedClickListener(11, action, this))
        return button
    }

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_MESSAGE = "message"
    }

    /** [buttons] and [showPrimary], as the navigate page's Java sets them. */
    fun setButtons(value: List<DialogAction>) { buttons = value }

    fun setShowPrimary(value: Boolean) { showPrimary = value }

    /** Keeps [cancelable] in step: the built dialog applies it. */
    override fun setCancelable(cancelable: Boolean) {
        // The field is stored before calling super so that onViewCreated, which runs later,
        // reapplies this value and not the default true.
        this.cancelable = cancelable
        super.setCancelable(cancelable)
    }
}

/**
 * ItemListBinding exposes its views as first, second and third; these accessors read them in the
 * order onCreateView passes them: container, message, title.
 */
private val ItemListBinding.buttonContainer get() = first as LinearLayout
private val ItemListBinding.message get() = second as TextView
private val ItemListBinding.title get() = third as TextView
