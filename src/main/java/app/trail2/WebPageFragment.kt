/*
 * Displays one web page, named by the "title" and "url" arguments, in a WebView with its own
 * loading and error views. onCreate reads the arguments, and onCreateView inflates WebBinding and
 * pads the top by the status bar height. onViewCreated configures the WebView, attaches
 * WebPageClient and ProgressChromeClient, then calls loadUrl. Those clients call back into
 * showWebView and hideProgress, and the toolbar's retry button is wired to ClickHandler with index
 * 22.
 */
package app.trail2

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import app.binding.WebBinding
import app.map.ClickHandler
import app.map2.TitledFragment

class WebPageFragment : TitledFragment<WebBinding>() {

    /**
     * Stays empty when no url argument is given; loadUrl then loads nothing.
     */
    private var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            title = args.getString("title") ?: ""
            url = args.getString("url") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WebBinding.inflate(inflater, container, false)
        val root = binding!!.root

        // 适配状态栏
        val resources = Resources.getSystem()

        // 通过系统 Resources 获取状态栏高度
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system dimen is not found, which selects the fallback
        // branch.
        val statusBarInsetTop = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            // 如果无法获取系统高度，使用默认值
            resources.getDimensionPixelOffset(R.dimen.status_bar_height_default)
        }

        // 设置顶部 padding（状态栏高度）
        root.setPadding(
            root.paddingLeft,
            statusBarInsetTop,
            root.paddingRight,
            root.paddingBottom
        )

        return root
    }

    override fun onDestroyView() {
        // The WebView is destroyed first, while binding is still reachable, before the base
        // class's teardown runs.
        binding!!.webView.destroy()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.toolbar.retryButton.setOnClickListener(ClickHandler(22,this))

        // 配置 WebView
        val webView = binding!!.webView
        val settings = webView.settings

        // 禁用 JavaScript
        settings.javaScriptEnabled = false

        // 启用 DOM 存储
        settings.domStorageEnabled = true

        // 支持缩放
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        // Pinch zoom works through the built-in controls, while their on-screen buttons stay
        // hidden.
        settings.displayZoomControls = false

        // 设置适配
        settings.useWideViewPort = true
        // Together with useWideViewPort, this lays the page out at its own viewport width and
        // zooms out to fit the screen.
        settings.loadWithOverviewMode = true

        // 默认缓存模式
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        // 设置混合内容模式
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        // 设置 WebViewClient
        webView.webViewClient = WebPageClient(this)

        // 设置 WebChromeClient
        webView.webChromeClient = ProgressChromeClient(this)

        // 加载 URL
        loadUrl()
    }

    fun showWebView() {
        binding!!.webView.visibility = View.VISIBLE
        binding!!.toolbar.errorLayout.visibility = View.GONE
    }

    fun hideProgress() {
        binding!!.contentBinding.loadingLayout.visibility = View.GONE
    }


    fun loadUrl() {
        if (url.isNotEmpty()) {
            // 确保 URL 有协议前缀
            val finalUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) {
                "https://$url"
            } else {
                url
            }
            binding!!.webView.loadUrl(finalUrl)
        }
    }

}
