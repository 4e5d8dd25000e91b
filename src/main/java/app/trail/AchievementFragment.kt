/*
 * Builds, in code only, a bottom sheet for one achievement read from the fragment arguments under
 * the key "achievement". onCreateView stacks these into one vertical LinearLayout: a drag handle,
 * a round icon, the title, a status pill, the subtitle, a progress row and bar, a remaining-amount
 * line for locked achievements only, and an OK button. isUnlocked decides the colours of the icon,
 * pill and bar throughout. iconRes picks the drawable, and createTextView makes every text view.
 */
package app.trail

import app.ui.BaseBottomSheet
import app.map.ClickHandler
import app.model.Achievement
import app.res.StringResources
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.e_2
import com.google.android.material.button.MaterialButton
import com.velvefen.hikely.R

class AchievementFragment : BaseBottomSheet() {

    override fun getTheme(): Int = R.style.Theme_App_GoalSheet

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        // From Android 14 the type-checked getSerializable overload is used. Older releases use
        // the untyped one with a safe cast, so an object of another type becomes null there.
        // requireArguments throws if the fragment has no arguments.
        val achievement = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requireArguments().getSerializable("achievement", Achievement::class.java)
        } else {
            // A missing or mistyped achievement falls through to the elvis, and the sheet then
            // shows only an empty View instead of failing.
            requireArguments().getSerializable("achievement") as? Achievement
        } ?: return View(requireContext())

        val context = requireContext()
        val root = LinearLayout(context).apply {
            this.orientation = LinearLayout.VERTICAL
            this.gravity = android.view.Gravity.CENTER_HORIZONTAL
            setPadding(28.dpToPx(), 12.dpToPx(), 28.dpToPx(), 36.dpToPx())
            backgroundTintList = ColorStateList.valueOf(context.getColor(R.color.bg_surface))
        }

        // The drag handle gets its size, 36 by 4 before conversion, from the LayoutParams below,
        // since the View has no content of its own.
        val handle = View(context).apply {
            background = GradientDrawable().apply {
                this.shape = GradientDrawable.RECTANGLE
                this.setColor(Color.rgb(190, 190, 190))
                this.cornerRadius = 2.dpToPx().toFloat()
            }
        }
        root.addView(handle, LinearLayout.LayoutParams(36.dpToPx(), 4.dpToPx()).apply {
            bottomMargin = 24.dpToPx()
        })

        // One accent colour, chosen by isUnlocked, tints the icon and colours the status text when
        // unlocked.
        val accent = if (achievement.isUnlocked) Color.rgb(214, 156, 18) else Color.rgb(170, 170, 170)
        val iconWrap = FrameLayout(context).apply {
            background = GradientDrawable().apply {
                this.shape = GradientDrawable.OVAL
                this.setColor(if (achievement.isUnlocked) Color.rgb(255, 238, 188) else Color.rgb(232, 232, 232))
            }
        }
        val icon = ImageView(context).apply {
            // The ImageView fills the whole 96-unit circle, and 24 units of padding on each side
            // leave 48 units for the glyph.
            setImageResource(iconRes(achievement.iconName))
            setColorFilter(accent)
            setPadding(24.dpToPx(), 24.dpToPx(), 24.dpToPx(), 24.dpToPx())
        }
        iconWrap.addView(icon, FrameLayout.LayoutParams(96.dpToPx(), 96.dpToPx(), android.view.Gravity.CENTER))
        root.addView(iconWrap, LinearLayout.LayoutParams(96.dpToPx(), 96.dpToPx()))

        root.addView(createTextView(achievement.title, 22, context.getColor(R.color.text_primary), Typeface.BOLD).apply {
            gravity = android.view.Gravity.CENTER
            setPadding(0, 16.dpToPx(), 0, 0)
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // The status pill uses wrap-content width so its rounded background hugs the label. Its
        // text takes the accent only when unlocked and the secondary text colour otherwise.
        root.addView(createTextView(
            StringResources.getString(if (achievement.isUnlocked) R.string.achievement_status_unlocked else R.string.achievement_status_locked),
            12,
            if (achievement.isUnlocked) accent else context.getColor(R.color.text_secondary),
            Typeface.BOLD
        ).apply {
            background = GradientDrawable().apply {
                this.shape = GradientDrawable.RECTANGLE
                this.setColor(if (achievement.isUnlocked) Color.argb(34, 76, 175, 80) else Color.rgb(235, 235, 235))
                this.cornerRadius = 8.dpToPx().toFloat()
            }
            setPadding(12.dpToPx(), 4.dpToPx(), 12.dpToPx(), 4.dpToPx())
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        root.addView(createTextView(achievement.subtitle, 15, context.getColor(R.color.text_secondary)).apply {
            gravity = android.view.Gravity.CENTER
            setPadding(0, 12.dpToPx(), 0, 20.dpToPx())
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        root.addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            // The label has zero width and weight 1, so it takes the spare width and pushes the
            // value, e.g. "3 / 8 km", to the right edge.
            addView(createTextView(StringResources.getString(R.string.achievement_progress_label), 13, context.getColor(R.color.text_secondary)), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(createTextView(
                "${achievement.currentValue} / ${achievement.targetValue} ${achievement.unit}",
                13,
                context.getColor(R.color.text_primary),
                Typeface.BOLD
            ))
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        root.addView(ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            // With max 100, progress is a whole percent from integer division. Current 3 of target
            // 8 gives 300 / 8 = 37, and current 12 of target 10 gives 120, which is capped to 100.
            this.max = 100
            // Without a positive target the bar is shown full
            this.progress = if (achievement.targetValue > 0) (achievement.currentValue * 100 / achievement.targetValue).coerceAtMost(100) else 100
            this.progressTintList = ColorStateList.valueOf(if (achievement.isUnlocked) Color.rgb(46, 166, 82) else Color.rgb(170, 170, 170))
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8.dpToPx()).apply {
            topMargin = 8.dpToPx()
        })

        // The remaining amount is clamped at zero, so current 12 against target 10 reads 0 rather
        // than -2.
        if (!achievement.isUnlocked) {
            root.addView(createTextView(
                StringResources.getFormattedString(R.string.achievement_remaining_format, (achievement.targetValue - achievement.currentValue).coerceAtLeast(0), achievement.unit),
                13,
                context.getColor(R.color.text_secondary)
            ).apply {
                gravity = android.view.Gravity.CENTER
                setPadding(0, 8.dpToPx(), 0, 22.dpToPx())
            })
        }

        root.addView(MaterialButton(context).apply {
            text = StringResources.getString(R.string.action_ok)
            setOnClickListener(ClickHandler(8, this@AchievementFragment))
            cornerRadius = 20.dpToPx()
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        return root
    }

    /**
     * Matching is by case-insensitive substring, in the order listed. A name containing both
     * "sunrise" and "moon" gets the sun icon, and a name matching nothing gets the star.
     */
    private fun iconRes(iconName: String): Int = when {
        iconName.contains("sunrise", true) -> R.drawable.ic_wb_sunny_24dp
        iconName.contains("moon", true) -> R.drawable.ic_nightlight_round_24dp
        iconName.contains("bolt", true) -> R.drawable.ic_flash_on_24dp
        iconName.contains("mountain", true) -> R.drawable.ic_landscape_24dp
        iconName.contains("hiking", true) -> R.drawable.ic_directions_hike_24dp
        iconName.contains("trophy", true) -> R.drawable.ic_emoji_events_24dp
        iconName.contains("medal", true) -> R.drawable.ic_military_tech_24dp
        else -> R.drawable.ic_star_24dp
    }

    /**
     * The size is in sp because the float setTextSize overload uses scaled pixels. The style is
     * applied to the default typeface and is NORMAL unless given.
     */
    fun createTextView(text: String, sp: Int, color: Int, style: Int = Typeface.NORMAL) = TextView(requireContext()).apply {
        this.text = text
        this.textSize = sp.toFloat()
        this.setTextColor(color)
        setTypeface(Typeface.create(Typeface.DEFAULT, style))
        setIncludeFontPadding(true)
    }

    /**
     * Every padding, margin, size and corner radius in the sheet goes through this extension,
     * which delegates to e_2.f with this fragment.
     */
    private fun Int.dpToPx(): Int = e_2.f(this, this@AchievementFragment)

}
