/*
 * Turns text edits into UI updates chosen by an integer kind fixed at construction, and casts the
 * target again inside each callback. For kinds 0 to 2 the work happens in onTextChanged, which
 * forwards the query, toggles a clear button or refreshes a send button, and afterTextChanged
 * returns for them at once. For kinds 3 and above, afterTextChanged scores the whole current text
 * into a level from 0 to 3 and repaints three strength bars and a label on the target. Nothing is
 * kept between calls, so each edit recomputes the result from the full text.
 */
package app.map.search

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageButton
import app.res.StringResources
import app.binding.DetailBinding
import app.feedback.FeedbackFragment
import app.trail.SearchFragment
import app.trail2.ChangePasswordDialog
import app.trail2.SignUpDialog

/**
 * Routes all three TextWatcher callbacks by kind. Kinds 0 to 2 act only in onTextChanged, kind 3
 * drives the strength meter of a ChangePasswordDialog, and any other kind drives the one of a
 * SignUpDialog. The target must be of the type its kind casts to, or the first callback
 * throws ClassCastException.
 */
class StrengthTextWatcher(val kind: Int, val target: Any) : TextWatcher {
    private fun onTextStageOne(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onTextStageTwo(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onStrengthPrimary(s: Editable?) {}

    private fun onTextStageThree(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onStrengthSecondary(s: Editable?) {}

    private fun onTextStageFour(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onTextStageFive(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onStrengthTertiary(s: Editable?) {}

    private fun onTextStageSix(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onTextStageSeven(start: Int, before: Int, count: Int, s: CharSequence?) {}

    /**
     * No kind acts here; reading kind has no effect, so all work happens in the two callbacks
     * below.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        val tag = kind
    }

    /**
     * Scoring runs here because this callback receives the final Editable, so it sees the whole
     * text after the edit and not just the changed span.
     */
    override fun afterTextChanged(s: Editable?) {
        val tag = kind
        // onTextChanged fully serves these kinds, and returning here keeps them from reaching the
        // dialog casts below.
        if (tag == 0 || tag == 1 || tag == 2) {
            return
        }
        if (tag == 3) {
            // A null Editable is treated as empty text, so it scores level 0.
            val value = s?.toString() ?: ""
            
            val activity = (target as ChangePasswordDialog)
            
            var level = 0
            // Length counts UTF-16 chars, so a character outside the basic plane counts twice.
            // Empty text gives level 0, and one to five chars give level 1 whatever they contain,
            // so "Ab1!" is level 1.
            if (value.length == 0) {
                level = 0
            } else if (value.length < 6) {
                level = 1
            } else {
                var hasLower = false
                var hasUpper = false
                var hasDigit = false
                var hasSpecial = false
                
                // Each of the four scans stops at its first match, so a class counts once however
                // often it appears.
                for (i in 0 until value.length) {
                    val ch = value[i]
                    if (Character.isLowerCase(ch)) {
                        hasLower = true
                        break
                    }
                }
                for (i in 0 until value.length) {
                    val ch = value[i]
                    if (Character.isUpperCase(ch)) {
                        hasUpper = true
                        break
                    }
                }
                for (i in 0 until value.length) {
                    val ch = value[i]
                    if (Character.isDigit(ch)) {
                        hasDigit = true
                        break
                    }
                }
                // Anything that is neither a letter nor a digit counts as special, including
                // spaces and punctuation.
                for (i in 0 until value.length) {
                    val ch = value[i]
                    if (!Character.isLetterOrDigit(ch)) {
                        hasSpecial = true
                        break
                    }
                }
                
                // mixCount is the number of character classes present, from 0 to 4, because
                // letters with no case, such as many CJK letters, fall in no class. For example,
                // "abc123" has lower and digit, which gives 2.
                val mixCount = (if (hasLower) 1 else 0) + (if (hasUpper) 1 else 0) + (if (hasDigit) 1 else 0) + (if (hasSpecial) 1 else 0)
                
                // Worked cases: "abcdef12" has length 8 but only two classes, so it is level 2.
                // "Abcdef1!" has length 8 and four classes, so it is level 3. "abcdefgh" has one
                // class and falls to level 1.
                if (value.length >= 8 && mixCount >= 3) {
                    level = 3
                } else if (value.length >= 6 && mixCount >= 2) {
                    level = 2
                } else {
                    level = 1
                }
            }

            // The four colors are looked up through the target's context on every edit, before any
            // view is touched.
            val context = activity.requireContext()
            val greenColor = context.getColor(2131034248)
            val yellowColor = context.getColor(2131034250)
            val orangeColor = context.getColor(2131035167)
            val grayColor = context.getColor(2131034269)

            // Each branch sets all three bars, so no bar color from the previous level survives a
            // change of level.
            when (level) {
                1 -> {
                    activity.mStrength1.setBackgroundColor(yellowColor)
                    activity.mStrength2.setBackgroundColor(greenColor)
                    activity.mStrength3.setBackgroundColor(greenColor)
                    activity.mTVStrengthLabel.setTextColor(yellowColor)
                    activity.mTVStrengthLabel.setText(StringResources.getString(2131755849))
                }
                2 -> {
                    activity.mStrength1.setBackgroundColor(orangeColor)
                    activity.mStrength2.setBackgroundColor(orangeColor)
                    activity.mStrength3.setBackgroundColor(greenColor)
                    activity.mTVStrengthLabel.setTextColor(orangeColor)
                    activity.mTVStrengthLabel.setText(StringResources.getString(2131755845))
                }
                3 -> {
                    activity.mStrength1.setBackgroundColor(grayColor)
                    activity.mStrength2.setBackgroundColor(grayColor)
                    activity.mStrength3.setBackgroundColor(grayColor)
                    activity.mTVStrengthLabel.setTextColor(grayColor)
                    activity.mTVStrengthLabel.setText(StringResources.getString(2131755847))
                }
                else -> {
                    // Only empty text reaches here at level 0. It resets every bar to greenColor
                    // and blanks the label, but leaves the label's text color as the last level
                    // set it.
                    activity.mStrength1.setBackgroundColor(greenColor)
                    activity.mStrength2.setBackgroundColor(greenColor)
                    activity.mStrength3.setBackgroundColor(greenColor)
                    activity.mTVStrengthLabel.setText("")
                }
            }
        } else {
            // This branch repeats the scoring and coloring above exactly, but for a
            // SignUpDialog. A change to the rules has to be made in both places.
            val value = s?.toString() ?: ""
            
            val activity = (target as SignUpDialog)
            
            var level = 0
            if (value.length == 0) {
                level = 0
            } else if (value.length < 6) {
                level = 1
            } else {
                var hasLower = false
                var hasUpper = false
                var hasDigit = false
                var hasSpecial = false
                
                for (i in 0 until value.length) {
                    val ch = value[i]
                    if (Character.isLowerCase(ch)) {
                        hasLower = true
                        break
                    }
                }
                for (i in 0 until value.length) {
                    val ch = value[i]
                    if (Character.isUpperCase(ch)) {
                        hasUpper = true
                        break
                    }
                }
                for (i in 0 until value.length) {
                    val ch = value[i]
                    if (Character.isDigit(ch)) {
                        hasDigit = true
                        break
                    }
                }
                for (i in 0 until value.length) {
                    val ch = value[i]
                    if (!Character.isLetterOrDigit(ch)) {
                        hasSpecial = true
                        break
                    }
                }
                
                val mixCount = (if (hasLower) 1 else 0) + (if (hasUpper) 1 else 0) + (if (hasDigit) 1 else 0) + (if (hasSpecial) 1 else 0)
                
                // The thresholds are the same as in the other branch. "Abc123!" has four classes
                // but length 7, so the first test fails and it lands on level 2.
                if (value.length >= 8 && mixCount >= 3) {
                    level = 3
                } else if (value.length >= 6 && mixCount >= 2) {
                    level = 2
                } else {
                    level = 1
                }
            }

            val context = activity.requireContext()
            val greenColor = context.getColor(2131034248)
            val yellowColor = context.getColor(2131034250)
            val orangeColor = context.getColor(2131035167)
            val grayColor = context.getColor(2131034269)

            when (level) {
                1 -> {
                    activity.mStrength1.setBackgroundColor(yellowColor)
                    activity.mStrength2.setBackgroundColor(greenColor)
                    activity.mStrength3.setBackgroundColor(greenColor)
                    activity.mTVStrengthLabel.setTextColor(yellowColor)
                    activity.mTVStrengthLabel.setText(StringResources.getString(2131755849))
                }
                2 -> {
                    activity.mStrength1.setBackgroundColor(orangeColor)
                    activity.mStrength2.setBackgroundColor(orangeColor)
                    activity.mStrength3.setBackgroundColor(greenColor)
                    activity.mTVStrengthLabel.setTextColor(orangeColor)
                    activity.mTVStrengthLabel.setText(StringResources.getString(2131755845))
                }
                3 -> {
                    activity.mStrength1.setBackgroundColor(grayColor)
                    activity.mStrength2.setBackgroundColor(grayColor)
                    activity.mStrength3.setBackgroundColor(grayColor)
                    activity.mTVStrengthLabel.setTextColor(grayColor)
                    activity.mTVStrengthLabel.setText(StringResources.getString(2131755847))
                }
                else -> {
                    activity.mStrength1.setBackgroundColor(greenColor)
                    activity.mStrength2.setBackgroundColor(greenColor)
                    activity.mStrength3.setBackgroundColor(greenColor)
                    activity.mTVStrengthLabel.setText("")
                }
            }
        }
    }

    /**
     * This runs on every edit, ahead of afterTextChanged. It does nothing for kinds 3 and above.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val tag = kind
        if (tag == 0) {
            // A null sequence becomes an empty string, so the handler always gets a non-null
            // query, which may be empty.
            val string = s?.toString() ?: ""
            (target as SearchInputHandler).invoke(string)
        } else if (tag == 1) {
            // The clear button is only shown while the query is not empty
            if (s != null && s.length != 0) {
                val fragment = (target as SearchFragment)
                val result = SearchFragment.HOTWORDS_MODE
                // binding!! throws NullPointerException if the fragment's binding is null when the
                // text changes.
                val binding = fragment.binding!!
                val clearButton = (binding as DetailBinding).toolbar.clearButton as ImageButton
                // 0 is View.VISIBLE, so the button appears as soon as the query has at least one
                // char.
                clearButton.setVisibility(0)
            } else {
                val fragment = (target as SearchFragment)
                val result = SearchFragment.HOTWORDS_MODE
                val binding = fragment.binding!!
                val clearButton = (binding as DetailBinding).toolbar.clearButton as ImageButton
                // 8 is View.GONE, so the hidden button also gives up its layout space.
                clearButton.setVisibility(8)
            }
        } else if (tag == 2) {
            // The send button is refreshed on every change of content, so its state follows the
            // text as the user types.
            val dispatchTouchEventEvent = (target as FeedbackFragment)
            dispatchTouchEventEvent.updateSendButton()
        }
    }
}
