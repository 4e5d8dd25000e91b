/*
 * Wraps the Trails tab's already inflated root; bind resolves its views once, including a nested
 * LoginPanelBinding for the toolbar.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.velvefen.hikely.R

/** Views of the Trails tab (R.layout.fragment_trails). */
class TrailsBinding(
    val root: View,
    val toolbar: LoginPanelBinding,
    val titleView: TextView,
    val tabLayout: TabLayout,
    val divider: View,
    val loginView: View,
    val pager: ViewPager2,
) {
    companion object {
        /**
         * The toolbar view is handed to LoginPanelBinding.bind, so the toolbar's binding is built
         * from that view alone.
         */
        fun bind(root: View): TrailsBinding = TrailsBinding(
            root, LoginPanelBinding.bind(root.findViewById(R.id.toolbar)), root.findViewById(R.id.title_view),
            root.findViewById(R.id.tab_layout), root.findViewById(R.id.divider), root.findViewById(R.id.login_view),
            root.findViewById(R.id.pager),
        )
    }
}
