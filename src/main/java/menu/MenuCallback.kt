/*
 * Adapts MenuBuilder.Callback: each framework event forwards its arguments unchanged to the
 * renamed method, so an implementer writes only onModeChange and onItemSelected.
 */
package menu

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder

/** A menu's callback under the names its implementers give the two events. */
interface MenuCallback : MenuBuilder.Callback {
    fun onModeChange(callback: MenuModel?)

    fun onItemSelected(menu: MenuModel?, item: MenuItem?): Boolean

    override fun onMenuModeChange(menu: MenuBuilder) = onModeChange(menu)

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean = onItemSelected(menu, item)
}
