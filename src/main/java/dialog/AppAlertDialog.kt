/*
 * Creates the dialog with a resolved theme, and has the controller lay out the content in
 * onCreate, after all of its parts have been set.
 */
package dialog

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import androidx.appcompat.app.AppCompatDialog

/**
 * An alert dialog built by app.geo.AlertBuilder: [controller] holds its title, message, buttons,
 * list or custom view and lays them out when the dialog is created.
 */
class AppAlertDialog(context: Context, themeResId: Int) : AppCompatDialog(context, resolveDialogTheme(context, themeResId)) {
    val controller = DialogController(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        controller.installContent()
    }

    companion object {
        /** A full resource id is used as it is; otherwise the theme's alert dialog theme. */
        @JvmStatic
        fun resolveDialogTheme(context: Context, resid: Int): Int {
            // A resource id carries its package in the top byte, so 0x7f0e0012 gives 0x7f and is
            // kept as given, while 0 gives 0 and falls through to the theme attribute.
            if ((resid ushr 24) and 0xff >= 1) return resid
            val outValue = TypedValue()
            context.theme.resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true)
            return outValue.resourceId
        }
    }
}
