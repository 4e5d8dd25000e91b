/*
 * Pushes WebView load progress into the fragment's progress bar, hides the loading layout at 100,
 * and adopts the page title only while the fragment's title is still empty.
 */
package app.trail2

import android.webkit.WebChromeClient
import android.webkit.WebView

class ProgressChromeClient(private val fragment: WebPageFragment) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        fragment.binding!!.contentBinding.progressBar.setProgress(newProgress)
        if (newProgress == 100) fragment.hideProgress()
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (title != null && fragment.title.isEmpty()) {
            fragment.title = title
        }
    }
}
