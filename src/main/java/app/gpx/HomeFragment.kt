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
import app.model.CategoryEntry
import app.model.TrailCategory
import app.res.StringResources
import app.tasks.ItemListBinding
import app.update.DialogClickAction
import app.update.RatingDialogClick
import com.velvefen.R

class HomeFragment : BaseFragment() {
  var binding: ItemListBinding? = null

  var pendingPage: Int? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?
  ): View {
    val root =
      inflater.inflate(R.layout.fragment_home, container, false) as LinearLayout
    binding = ItemListBinding.bind(root)
    // System resources are used because status_bar_height is a framework dimension; getIdentifier
    // returns 0 when it is absent, which selects the app's fallback dimension.
    val resources = Resources.getSystem()
    val statusBarHeightId =
      resources.getIdentifier("status_bar_height", "dimen", "android")
    var statusBarHeight = 0
    statusBarHeight = if (statusBarHeightId > 0) {
      resources.getDimensionPixelSize(statusBarHeightId)
    } else {
      resources.getDimensionPixelOffset(R.dimen.status_bar_default_height)
    }
    // Only the top padding changes, to the status bar height, so content starts below the bar; the
    // other sides keep their layout values.
    binding!!.root.setPadding(
      binding!!.root.paddingLeft,
      statusBarHeight,
      binding!!.root.paddingRight,
      binding!!.root.paddingBottom
    )
    binding!!.searchBox.setOnClickListener(
      ClickHandler(12,this)
    )
    // List order is tab order and page index: index 0 is Nearby, the page onTabReselected returns
    // to.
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
    binding!!.pager.adapter = adapter
    val strategy = DispatchingCallback(20,categories)
    val layoutMediator = m2.m_2(
      binding!!.tabs,
      binding!!.pager,
      strategy
    )
    layoutMediator.a()
    // A page chosen before this view existed is applied after the adapter is attached, without
    // animation.
    pendingPage?.let { page ->
        binding!!.pager.setCurrentItem(
        com.bumptech.glide.d_2.i(
          page,
          categories.lastIndex
        ), false
      )
    }
    return root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Throws if the state value is null or not a Boolean. The unfinished-trail dialog appears on
    // each view creation while such a trail exists and nothing is recording.
    val hasOngoingTrail = TrackingController.recordingFlow.state.value as Boolean
    if (!hasOngoingTrail) {
      val store = TrailStore.getInstance()
      val ongoingTrail = store.unfinishedTrail
      if (ongoingTrail != null) {
        val builder = A3.E_2(requireActivity())
          builder.o(R.string.unfinished_trail_title)
          builder.i(R.string.unfinished_trail_message)
          builder.l(
          R.string.unfinished_trail_finish,
          DialogClickAction(4, this,ongoingTrail)
        )
          builder.n(
          R.string.unfinished_trail_later,
          RatingDialogClick(6)
        )
          builder.k(R.string.action_cancel, null)
          (builder.b as g.b_2).m = false
        builder.p()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onTabReselected() {
    // Stored as well as applied, so a view created later also opens on the first page; binding is
    // null while no view exists.
    pendingPage = 0
    binding?.pager?.setCurrentItem(0, false)
  }
}
