package appbar

import android.view.View
import android.widget.ProgressBar
import com.velvefen.hikely.R

/** The loading part of the web page (layout fragment_web_page): its layout and progress bar. */
class ToolbarBinding(root: View) {
    val loadingLayout: View = root.findViewById(R.id.web_loading)
    val progressBar: ProgressBar = root.findViewById(R.id.web_progress)
}
