/*
 * Wraps a subclass's view in a framed page and drives its single backend request through a
 * generation counter. onCreateView builds the frame, and onViewCreated starts the first load
 * through retry. Every later load also goes through retry, which bumps generation so that only the
 * newest request's callbacks act. Replies check that the view still exists, because onDestroyView
 * drops every view reference and a reply may land after the page is gone. Subclasses turn the
 * reply into UI in onLoadError and set showLoading, useErrorStub and forceRefresh before a load
 * starts.
 */
package app.map2

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.location2.NetworkTasks
import app.map.ClickHandler
import app.request.ApiRequest
import com.bumptech.glide.d_2
import com.velvefen.hikely.R
import kotlinx.serialization.json.Json

/**
 * A page filled from one backend request: [createRequest] builds it (null when there is nothing to
 * fetch) and [onLoadError] gets the reply's body, or null when no request was made. The request
 * runs once the view is created and again on [reload] or [retry]. The page's own view
 * ([contentView]) is framed with a loading view, shown while a request runs ([showLoading]), and an
 * error view whose button reloads ([useErrorStub]; without it a failure is only told in a toast).
 */
abstract class LoadableFragment<B> : TitledFragment<B & Any>() {
    var showToolbar = false
    var showLoading = true
    var useErrorStub = true

    /** True until the first reply arrived. */
    var isFirstLoad = false

    /** Asks the network even while a cached reply is still fresh. */
    var forceRefresh = false

    /** A request is running. */
    var loading = false

    var loadingView: View? = null
    var contentView: View? = null
    private var errorStub: ViewStub? = null
    private var errorView: View? = null
    private var generation = 0

    abstract fun createRequest(): ApiRequest?

    abstract fun onLoadError(body: String?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Null content (BaseFragment's default) means no page view: no frame is built, and
        // onViewCreated, hence the first request, never runs.
        val content = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val frame = FrameLayout(inflater.context)
        // The frame takes the content's layout params so it sits in the container as the content
        // would have; otherwise it fills the parent.
        frame.layoutParams = content.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        frame.addView(content)
        // The error layout is inflated only when first needed, replacing this stub at its place in
        // the frame.
        val stub = ViewStub(inflater.context, R.layout.page_error)
        frame.addView(stub, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val progress = ProgressBar(inflater.context)
        progress.visibility = View.GONE
        // Children draw in the order added, so the centred progress bar lies over both the content
        // and the error view.
        frame.addView(progress, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        contentView = content
        errorStub = stub
        // A new view starts with no error view, so setErrorVisibility inflates from the fresh
        // stub.
        errorView = null
        loadingView = progress
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        retry()
    }

    override fun onDestroyView() {
        // Dropping the references lets the old views go, and the view setters below do nothing for
        // replies that arrive afterwards.
        super.onDestroyView()
        contentView = null
        loadingView = null
        errorStub = null
        errorView = null
    }

    fun setErrorVisibility(visibility: Int) {
        // The stub is inflated only on the first request to show it; hiding before that does
        // nothing, and later calls just toggle the kept view.
        if (errorView == null && visibility == View.VISIBLE) {
            errorView = errorStub?.inflate()?.also { it.findViewById<View>(R.id.error_retry).setOnClickListener(ClickHandler(14, this)) }
        }
        errorView?.visibility = visibility
    }

    open fun showError(error: String) {
        // With useErrorStub the content is swapped for the error view; otherwise the content stays
        // and the text goes to d_2.K.
        loadingView?.visibility = View.GONE
        if (useErrorStub) {
            contentView?.visibility = View.GONE
            setErrorVisibility(View.VISIBLE)
        } else {
            d_2.K(error)
        }
        loading = false
    }

    open fun onTabShown() {}

    /** Hides the error view and loads again. */
    fun reload() {
        setErrorVisibility(View.GONE)
        contentView?.visibility = View.VISIBLE
        retry()
    }

    /** Sends the request again; a reply to an earlier request that is still out is dropped. */
    fun retry() {
        // Every call outdates the callbacks of earlier calls, which compare their captured current
        // with generation.
        val current = ++generation
        val request = createRequest()
        // No request means nothing to load: onLoadError gets null at once and the loading view is
        // left as it is.
        if (request == null) {
            loading = false
            onLoadError(null)
            return
        }
        loading = true
        if (showLoading) loadingView?.visibility = View.VISIBLE
        val onError: (Any?) -> Unit = { error ->
            if (current == generation) {
                // A reply after the view is gone only clears loading; a null error becomes an
                // empty message.
                if (view != null) showError(error?.toString() ?: "") else loading = false
            }
        }
        val onSuccess: (Any?, Any?) -> Any? = { body, _ ->
            if (current == generation) {
                // Cleared even without a view, so a later retry sees no request running.
                loading = false
                if (view != null) {
                    loadingView?.visibility = View.GONE
                    isFirstLoad = false
                    // isFirstLoad is cleared first, so onLoadError already sees the page as
                    // loaded; the body is handed over as a String.
                    onLoadError(body as String?)
                }
            }
        }
        // forceRefresh picks fetchNetwork over fetchWithCache; both get the same two callbacks.
        if (forceRefresh) NetworkTasks.fetchNetwork(request, onError, onSuccess)
        else NetworkTasks.fetchWithCache(request, onError, onSuccess)
    }

    companion object {
        /** The reader of the backend's replies. */
        val json = Json { ignoreUnknownKeys = true }
    }
}
