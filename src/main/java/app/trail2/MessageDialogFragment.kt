/*
 * Shows a full-screen dialog with an optional title and message, a column of action buttons built
 * from items, and an optional close bar. The title and message come from the "title" and "message"
 * arguments. items, cancelable and showCloseButton are plain properties that onViewCreated reads
 * once, so they must be set before the view is created. Each action click goes to
 * TaggedClickListener with its ActionHolder and this dialog, and the close button goes to
 * ClickHandler.
 */
package app.trail2

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.map.ClickHandler
import app.navigate.TaggedClickListener
import androidx.fragment.app.DialogFragment

class MessageDialogFragment : DialogFragment() {
    var items: List<ActionHolder> = emptyList()
    @JvmField
    var cancelable: Boolean = true
    var showCloseButton: Boolean = true

    override fun getTheme(): Int {
        return R.style.Theme_Trail2_FullScreenDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_message, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        val buttonsLayout = view.findViewById<LinearLayout>(R.id.buttonsLayout)
        val bottomBar = view.findViewById<View>(R.id.bottomBar)
        val btnClose = view.findViewById<TextView>(R.id.btnClose)

        /* =========================
         * Title / Description
         * ========================= */

        tvTitle.text = arguments?.getString("title").orEmpty()

        // orEmpty makes a missing argument count as empty, so the view is hidden in either case.
        tvTitle.visibility =
            if (tvTitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE

        tvMessage.text = arguments?.getString("message").orEmpty()

        tvMessage.visibility =
            if (tvMessage.text.isNullOrEmpty()) View.GONE else View.VISIBLE


        /* =========================
         * Dynamic buttons
         * ========================= */

        items.forEachIndexed { index, button ->
            if (index > 0) {
                // A divider goes before every button except the first, so n buttons get n − 1
                // dividers.
                val divider = View(requireContext())
                // One pixel per whole density step, with a minimum of 1: density 2.75 gives 2 px,
                // and 0.75 gives 1 px.
                val dividerHeight =
                    divider.resources.displayMetrics.density.toInt().coerceAtLeast(1)

                divider.layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dividerHeight
                    ).apply {
                        marginStart =
                            divider.resources.getDimensionPixelSize(R.dimen.spacing_lg)
                        marginEnd =
                            divider.resources.getDimensionPixelSize(R.dimen.spacing_lg)
                    }

                divider.setBackgroundColor(
                    requireContext().getColor(R.color.opaque_5)
                )

                buttonsLayout.addView(divider)
            }

            val tv = TextView(requireContext())

            tv.text = button.title

            // Each button spans the full width at the height of the button_lg dimension.
            tv.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    tv.resources.getDimensionPixelSize(R.dimen.button_lg)
                )

            tv.gravity = Gravity.CENTER
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)

            val ripple = TypedValue()

            // Resolves the theme's selectableItemBackground so each button gets the standard touch
            // feedback drawable.
            requireContext().theme.resolveAttribute(
                android.R.attr.selectableItemBackground,
                ripple,
                true
            )

            tv.background =
                requireContext().getDrawable(ripple.resourceId)

            // The when is used as a value with no else, so it must cover every ButtonStyle; a new
            // style needs a colour branch here.
            tv.setTextColor(
                when (button.style) {
                    ButtonStyle.PRIMARY ->
                        requireContext()
                            .getColor(R.color.blue_500)

                    ButtonStyle.SECONDARY ->
                        requireContext()
                            .getColor(R.color.grey_500)

                    ButtonStyle.DANGER ->
                        requireContext()
                            .getColor(R.color.danger_red)
                }
            )

            // Only SECONDARY buttons use normal weight; PRIMARY and DANGER are bold.
            tv.setTypeface(
                tv.typeface,
                if (button.style == ButtonStyle.SECONDARY) {
                    Typeface.NORMAL
                } else {
                    Typeface.BOLD
                }
            )

            tv.setOnClickListener(
                TaggedClickListener(
                    10,
                    button,
                    this
                )
            )

            buttonsLayout.addView(tv)
        }


        /* =========================
         * Close button
         * ========================= */

        bottomBar.visibility =
            if (showCloseButton) View.VISIBLE else View.GONE

        btnClose.setOnClickListener(
            ClickHandler(
                17,
                this
            )
        )

        // Same ripple lookup as for each action button, applied to the close button.
        val ripple = TypedValue()

        requireContext().theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            ripple,
            true
        )

        btnClose.background =
            requireContext().getDrawable(ripple.resourceId)

        btnClose.setTypeface(
            btnClose.typeface,
            Typeface.NORMAL
        )
        // Applied only at the end of view setup, so changing cancelable afterwards does not update
        // the dialog unless isCancelable is set directly.
        isCancelable = cancelable
    }
}
