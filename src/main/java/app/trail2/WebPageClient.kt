/*
 * Drives WebPageFragment's loading and error views from WebView page events. A page start shows
 * the loading layout and the web view, which also hides any earlier error. A finish hides loading
 * and may fill in the title. A main-frame error swaps the web view for an error message.
 * Navigation stays inside this WebView, except for tel and mailto links.
 */
package app.trail2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class WebPageClient(private val fragment: WebPageFragment) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        fragment.binding!!.contentBinding.loadingLayout.visibility = View.VISIBLE
        fragment.showWebView()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        fragment.hideProgress()
        if (view != null) {
            val pageTitle = view.title
            // An empty fragment title is filled from the page, so a title passed in arguments or
            // set earlier by ProgressChromeClient is kept.
            if (pageTitle != null && pageTitle.isNotEmpty() && fragment.title.isEmpty()) {
                fragment.title = pageTitle
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        fragment.hideProgress()

        // Only main-frame failures replace the page; a failing sub-resource such as an image only
        // hides the loading layout. A null or unlisted error code falls to the generic message.
        if (request?.isForMainFrame == true) {
            val errorCode = error?.errorCode
            val errorMessage = when (errorCode) {
                WebViewClient.ERROR_HOST_LOOKUP -> "无法找到服务器"
                WebViewClient.ERROR_TIMEOUT -> "连接超时"
                WebViewClient.ERROR_CONNECT -> "连接失败"
                WebViewClient.ERROR_BAD_URL -> "网址格式错误"
                else -> "页面加载失败"
            }

            fragment.binding!!.webView.visibility = View.GONE
            fragment.binding!!.toolbar.errorLayout.visibility = View.VISIBLE
            fragment.binding!!.toolbar.errorText.text = errorMessage
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        // tel: and mailto: links are handed to the dialer or mail app instead of loading
        // them inside the WebView.
        if (url.startsWith("tel:") || url.startsWith("mailto:")) {
            try {
                view?.context?.startActivity(Intent(Intent.ACTION_VIEW, request.url))
            } catch (e: ActivityNotFoundException) {
            }
            // Returns true even when no app handles the link and the exception is swallowed, so
            // such links never load in the WebView.
            return true
        }
        // Loading the URL here and returning true keeps every other link inside this WebView
        // rather than opening another app.
        view?.loadUrl(url)
        return true
    }
}
