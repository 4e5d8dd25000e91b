/*
 * Inflates the Mine tab's layout and gathers its views into one holder of read-only properties, so
 * callers look each view up once instead of calling findViewById again. The companion's inflate
 * builds an instance: it inflates the layout, resolves each id under the new root and passes the
 * views in the constructor's order. The login panel is wrapped in its own LoginPanelBinding, bound
 * over the view with id login_panel.
 */
package binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.binding.LoginPanelBinding
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.velvefen.hikely.R

/** Views of the "Mine" tab (R.layout.fragment_trail) that TrailFragment and its handlers use. */
class TrailBinding(
    val root: View,
    val loginPanel: LoginPanelBinding,
    val infoContainer: View,
    val headerText: TextView,
    val shareButton: View,
    val favoriteButton: View,
    val rowLayout: View,
    val coordinatorLayout: View,
    val appBar: AppBarLayout,
    val contentLayout: View,
    val titleView: View,
    val backButton: View,
    val editButton: View,
    val deleteButton: View,
    val moreButton: View,
    val coverImage: ImageView,
    val nameText: TextView,
    val displayNameText: TextView,
    val followerText: TextView,
    val fansText: TextView,
    val trailCountText: TextView,
    val distanceText: TextView,
    val tabLayout: TabLayout,
    val viewPager: ViewPager2,
    val progressBar: ProgressBar,
    val footerView: View,
) {
    companion object {
        /**
         * parent and attachToParent go straight to LayoutInflater.inflate: with attachToParent
         * false the parent only supplies layout params, and with true the returned root is the
         * parent itself, under which the ids are still found.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TrailBinding {
            val root = inflater.inflate(R.layout.fragment_trail, parent, attachToParent)
            // Arguments are matched by position, so they must follow the constructor's order; each
            // findViewById takes its view type from the parameter, so an id that names another
            // kind of view throws ClassCastException.
            return TrailBinding(
                root, LoginPanelBinding.bind(root.findViewById(R.id.login_panel)),
                root.findViewById(R.id.info_container), root.findViewById(R.id.header_text),
                root.findViewById(R.id.share_button), root.findViewById(R.id.favorite_button),
                root.findViewById(R.id.row_layout), root.findViewById(R.id.coordinator_layout),
                root.findViewById(R.id.app_bar), root.findViewById(R.id.content_layout),
                root.findViewById(R.id.title_view), root.findViewById(R.id.back_button),
                root.findViewById(R.id.edit_button), root.findViewById(R.id.delete_button),
                root.findViewById(R.id.more_button), root.findViewById(R.id.cover_image),
                root.findViewById(R.id.name_text), root.findViewById(R.id.display_name_text),
                root.findViewById(R.id.follower_text), root.findViewById(R.id.fans_text),
                root.findViewById(R.id.trail_count_text), root.findViewById(R.id.distance_text),
                root.findViewById(R.id.tab_layout), root.findViewById(R.id.view_pager),
                root.findViewById(R.id.progress_bar), root.findViewById(R.id.footer_view),
            )
        }
    }
}
