package appbar

import android.view.View
import android.widget.TextView
import com.velvefen.hikely.R

/** The error part of the web page (layout fragment_web_page): its layout, message and retry button. */
class ErrorBinding(root: View) {
    val errorLayout: View = root.findViewById(R.id.web_error)
    val errorText: TextView = root.findViewById(R.id.web_error_text)
    val retryButton: View = root.findViewById(R.id.web_retry)
}
