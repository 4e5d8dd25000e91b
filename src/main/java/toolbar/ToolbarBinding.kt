package toolbar

import android.widget.FrameLayout
import com.velvefen.ui.widget.ZoomableImageView

/** The views of a full-screen photo row (layout viewholder_fullscreen_photo): its frame and the zoomable photo. */
class ToolbarBinding(val kind: Int, val root: FrameLayout, val photoView: ZoomableImageView, val flag: Boolean)
