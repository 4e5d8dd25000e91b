/*
 * Builds the home screen: it inflates the layout, moves the root's top padding below the status
 * bar, and gives one fixed list of nine trail categories to both the ViewPager2 adapter and the
 * TabLayoutMediator, so tabs and pages share the same order. pendingPage, when set, is applied
 * once the mediator is attached, clamped to the last category. After the view is created, if no
 * recording is running and the store holds an unfinished trail, a dialog asks the user what to do
 * with it. binding exists only between onCreateView and onDestroyView.
 */
package app.gpx

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.map2.BaseFragment
import app.boundary.TrackingController
import app.boundary.TrailStore
import app.capture.DispatchingCallback
import app.map.ClickHandler
import app.model.PageInfo as CategoryEntry
import app.model.TagKind as TrailCategory
import app.res.StringResources
import app.tasks.ItemListBinding
import app.update.DialogClickAction
import app.update.RatingDialogClick
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velvefen.R

class HomeFragment : BaseFragment() {
  /**
   * Null outside the view lifecycle; every !! below assumes onCreateView has run and onDestroyView
   * has not.
   */
  var binding: ItemListBinding? = null

  /**
   * Page to open the next time the view is built; onTabReselected sets it to 0.
   */
  var pendingPage: Int? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?
  ): View {
    val root =
      inflater.inflate(R.layout.fragment_home, container, false) as LinearLayout
    binding = ItemListBinding(root, root.findViewById(R.id.search_box), root.findViewById(R.id.tabs), root.findViewById(R.id.pager), 0)
    // System resources are searched for the framework's "android" dimen; getIdentifier returns 0
    // when it is missing, so the check falls back to a default dimen.
    val resources = Resources.getSystem()
    val statusBarHeightId =
      resources.getIdentifier("status_bar_height", "dimen", "android")
    var statusBarHeight = 0
    statusBarHeight = if (statusBarHeightId > 0) {
      resources.getDimensionPixelSize(statusBarHeightId)
    } else {
      resources.getDimensionPixelOffset(R.dimen.status_bar_default_height)
    }
    // Only the top padding changes; the other three sides keep their inflated values.
    binding!!.root.setPadding(
      binding!!.root.paddingLeft,
      statusBarHeight,
      binding!!.root.paddingRight,
      binding!!.root.paddingBottom
    )
    binding!!.first.setOnClickListener(
      ClickHandler(12,this)
    )
    // List position is tab and page position: index 0 is Nearby, 1 is New, and the seven HomeTag
    // entries differ only by their string key.
    val categories = listOf(
      CategoryEntry(
        TrailCategory.Nearby, "nearby",
        StringResources.getString(R.string.nearby)
      ),
      CategoryEntry(
        TrailCategory.New, "new",
        StringResources.getString(R.string.new_trails)
      ),
      CategoryEntry(
        TrailCategory.HomeTag, "family",
        StringResources.getString(R.string.tag_family)
      ),
      CategoryEntry(
        TrailCategory.HomeTag, "forest",
        StringResources.getString(R.string.tag_forest)
      ),
      CategoryEntry(
        TrailCategory.HomeTag, "lake",
        StringResources.getString(R.string.tag_lake)
      ),
      CategoryEntry(
        TrailCategory.HomeTag, "grassland",
        StringResources.getString(R.string.tag_grassland)
      ),
      CategoryEntry(
        TrailCategory.HomeTag, "waterfall",
        StringResources.getString(R.string.tag_waterfall)
      ),
      CategoryEntry(
        TrailCategory.HomeTag, "view",
        StringResources.getString(R.string.tag_view)
      ),
      CategoryEntry(
        TrailCategory.HomeTag, "climb",
        StringResources.getString(R.string.tag_climb)
      )
    )
    val adapter = TrailPageAdapter(childFragmentManager, lifecycle, categories)
    (binding!!.third as ViewPager2).adapter = adapter
    val strategy = DispatchingCallback(20,categories)
    val layoutMediator = TabLayoutMediator(
      binding!!.second as TabLayout,
      binding!!.third as ViewPager2,
      strategy
    )
    // attach needs the pager's adapter to be set already, so the adapter assignment must come
    // first.
    layoutMediator.attach()
    // Jumps without animation and clamps the index, e.g. a pendingPage of 12 becomes lastIndex 8.
    pendingPage?.let { page ->
        (binding!!.third as ViewPager2).setCurrentItem(
        page.coerceAtMost(
          categories.lastIndex
        ), false
      )
    }
    return root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val hasOngoingTrail = TrackingController.recordingFlow.value as Boolean
    // The prompt appears only when nothing is being recorded.
    if (!hasOngoingTrail) {
      val store = TrailStore.instance
      val ongoingTrail = store.unfinishedTrail
      if (ongoingTrail != null) {
        val builder = MaterialAlertDialogBuilder(requireActivity())
          builder.setTitle(R.string.unfinished_trail_title)
          builder.setMessage(R.string.unfinished_trail_message)
          builder.setPositiveButton(
          R.string.unfinished_trail_finish,
          DialogClickAction(4, this,ongoingTrail)
        )
          builder.setNeutralButton(
          R.string.unfinished_trail_later,
          RatingDialogClick(6)
        )
          // Cancel has no listener and only closes the dialog; with setCancelable(false), back and
          // outside taps don't close it, so one of the three buttons must be chosen.
          builder.setNegativeButton(R.string.action_cancel, null)
          builder.setCancelable(false)
        builder.show()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  /**
   * Stores 0 so a rebuilt view also opens the first page, and jumps now when a view exists; with
   * no binding the call does nothing.
   */
  override fun onTabReselected() {
    pendingPage = 0
    (binding?.third as ViewPager2?)?.setCurrentItem(0, false)
  }
}
