/*
 * Shows a chat-style feedback screen where the user types and sends messages and sees the loaded
 * message list. onCreateView pads the root for the status bar. onViewCreated wires the list, input
 * box, send button and observers of the view model's messages, loading and sending values. When
 * the `connected` flag from e_2.n() is true and no load is in flight, it sends a feedback_list
 * request whose FeedbackListCallback writes results back into the view model. The observers then
 * refill the adapter, update the empty text and refresh the send button, and the view model's
 * _loading flag is shared with that callback.
 */
package app.feedback

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import app.boundary.ApiRequests
import app.boundary.EventTracker
import app.location2.NetworkTasks
import app.location2.SharedPrefs
import app.map2.TitledFragment
import app.model.CacheDuration
import app.res.StringResources
import app.trail.ContentAdapter
import app.common.AppUtils
import com.velvefen.hikely.R
import databinding.FragmentFeedbackBinding

/**
 * 功能反馈页面
 */
class FeedbackFragment : TitledFragment<FragmentFeedbackBinding>() {

    /**
     * Scoped to this fragment, so its LiveData outlives view recreation; FeedbackListCallback
     * writes into its _messages and _loading.
     */
    val viewModel: FeedbackViewModel by viewModels()
    /**
     * Its items list is cleared and refilled by the messages observer, and updateEmptyState reads
     * its size.
     */
    val feedbackAdapter = ContentAdapter()
    var hasLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = StringResources.getString(R.string.feedback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFeedbackBinding.inflate(inflater, container, false)
        // Every later binding!! access assumes onCreateView has already run and set the binding
        // here.
        val root = binding!!.root
        // 顶部留出状态栏高度
        val identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        // Top padding is the system status bar height; getIdentifier returns 0 when that dimension
        // is missing, and then a fixed resource ID is used instead.
        root.setPadding(
            root.paddingLeft,
            if (identifier > 0) Resources.getSystem().getDimensionPixelSize(identifier)
            else Resources.getSystem().getDimensionPixelOffset(2131099750),
            root.paddingRight,
            root.paddingBottom
        )
        return root
    }

    override fun onResume() {
        EventTracker.trackPageStart("Feedback")
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        EventTracker.trackPageEnd("Feedback")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventTracker.trackUserAction("Feedback")

        // 键盘或导航栏出现时抬高底部内边距
        val paddingLeft = view.paddingLeft
        // The base padding is captured once so each insets dispatch adds to the original values
        // rather than piling onto earlier results; it includes the status bar top padding set in
        // onCreateView.
        val paddingTop = view.paddingTop
        val paddingRight = view.paddingRight
        val paddingBottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bottomInset = insets.getInsets(
                WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.navigationBars()
            ).bottom
            // Example: base bottom 16 px and a keyboard inset of 800 px give 816; when the
            // keyboard closes, only the navigation bar height is added.
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + bottomInset)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Asks for an insets pass so the padding is applied even if insets were dispatched before
        // the listener was set.
        ViewCompat.requestApplyInsets(view)

        // RecyclerView 从底部开始展示
        binding!!.rvMessages.layoutManager = LinearLayoutManager(requireContext()).apply {
            // Short lists sit at the bottom of the view, and new items grow upward from there.
            stackFromEnd = true
        }
        binding!!.rvMessages.adapter = feedbackAdapter

        // 返回按钮
        binding!!.backButton.setOnClickListener { requireActivity().onBackPressed() }

        // 输入框变化监听
        binding!!.etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The send button is recomputed on every edit, because enablement depends on the
                // trimmed length.
                updateSendButton()
            }
        })

        // 发送按钮
        binding!!.sendButton.setOnClickListener {
            val content = binding!!.etMessage.text.toString().trim()
            // The flag is read before the click handler runs and decides whether the input is
            // cleared afterwards.
            val online = com.bumptech.glide.e_2.n().connected
            FeedbackClickListener(this, 1).onClick(it)
            // 清空输入框
            if (online) {
                // When the flag was false, the typed text stays in the box.
                binding!!.etMessage.text.clear()
            }
            // 收起键盘
            val inputMethodManager =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
            // The keyboard is hidden whether or not the input was cleared.
            inputMethodManager.hideSoftInputFromWindow(binding!!.etMessage.windowToken, 0)

        }

        // 反馈提示文字
        val tips = com.bumptech.glide.f_2.p().b("UI", "FeedbackTips", "欢迎加入示例QQ交流群：123456789")
        binding!!.tvTip.text = tips
        // The empty-state text puts the feedback_empty string and the tip on two lines.
        binding!!.tvEmpty.text = "${StringResources.getString(R.string.feedback_empty)}\n$tips"

        // 观察消息列表
        viewModel.messages.observe(viewLifecycleOwner) { list ->
            (feedbackAdapter.items as ArrayList<Any?>).run { clear(); addAll(list) }
            // A full refresh is needed because the whole backing list was replaced.
            feedbackAdapter.notifyDataSetChanged()
            // Empty visibility depends on the item count, so it is rechecked whenever the list
            // changes.
            updateEmptyState()
            if (list.isNotEmpty()) {
                // Scrolls to the last index, for example position 4 for 5 messages; the guard
                // avoids index -1 on an empty list.
                binding!!.rvMessages.scrollToPosition(list.size - 1)
            }
        }

        // 观察加载状态
        viewModel.loading.observe(viewLifecycleOwner) { _ ->
            updateEmptyState()
        }

        // 观察发送状态
        viewModel.sending.observe(viewLifecycleOwner) { _ ->
            updateSendButton()
        }

        // 加载消息
        if (com.bumptech.glide.e_2.n().connected) {
            // Because loading lives in the view model, a recreated view does not start a second
            // request while one is still pending.
            if (viewModel._loading.value != true) {
                // -1 means no message ID has been stored yet, and the request then fetches the
                // full list.
                val lastId = SharedPrefs.getLong(FeedbackViewModel.lastIdKey(), -1L)
                // Set before the request so the empty text stays hidden and the guard above holds;
                // it is set back to false by the first lambda or by the callback.
                viewModel._loading.value = true
                // 设备 ID：优先读取缓存，没有则取 ANDROID_ID 并缓存
                var deviceId = "unknown"
                try {
                    // A null stored value is treated as empty, so the lookup falls through to
                    // ANDROID_ID.
                    var cachedId = SharedPrefs.prefs.getString("HikelyDeviceId", "") ?: ""
                    if (cachedId.length == 0) {
                        cachedId = Settings.Secure.getString(
                            com.bumptech.glide.e_2.m().contentResolver, "android_id"
                        ) ?: "unknown"
                        // Only a real ID is cached, so a missing ANDROID_ID is retried on the next
                        // load.
                        if (cachedId != "unknown") {
                            SharedPrefs.putString("HikelyDeviceId", cachedId)
                        }
                    }
                    // Any exception on this path leaves deviceId as "unknown".
                    deviceId = cachedId
                } catch (e: Exception) {
                    // 取不到时沿用 unknown
                }
                val params = mutableMapOf<String, Any>("Did" to deviceId, "AppId" to 101)
                if (lastId != -1L) {
                    // Adding LastId makes the request incremental, and the callback then merges
                    // rather than replaces.
                    params["LastId"] = lastId
                }
                val request = ApiRequests.createRequest(
                    ApiRequests.endpoint, "feedback_list", params, "feedback-$deviceId", CacheDuration.MINUTE, 0
                )
                // The same lastId goes to the callback, so its merge choice matches what was
                // requested.
                NetworkTasks.fetchRequest(
                    request,
                    { viewModel._loading.value = false },
                    FeedbackListCallback(viewModel, lastId)
                )
            }
        }

        // Called on each view creation, and nothing in this class turns it back on.
        AppUtils.setFloatingEnabled(false)
    }

    fun updateEmptyState() {
        // Empty only with zero items and no load running; a null loading value counts as not
        // loading.
        val isEmpty = (feedbackAdapter.items as ArrayList<*>).size == 0 && !(viewModel.loading.value ?: false)
        binding!!.tvEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    fun updateSendButton() {
        val text = binding!!.etMessage.text.toString().trim()
        // 去掉首尾空白后超过 3 个字符才可发送
        val length = text.length
        val isSending = viewModel.sending.value ?: false
        // Example: "abc" has 3 characters and stays disabled, while "  abcd " trims to 4 and is
        // enabled unless a send is in progress.
        val canSend = length > 3 && !isSending

        binding!!.sendButton.isEnabled = canSend
        // INVISIBLE keeps the button's layout space while the progress bar is shown.
        binding!!.sendButton.visibility = if (isSending) View.INVISIBLE else View.VISIBLE
        binding!!.progressBar.visibility = if (isSending) View.VISIBLE else View.GONE

        // 按钮颜色反映可用状态
        val color = if (canSend) R.color.colorPrimary else R.color.colorSurfaceVariant
        binding!!.sendButton.imageTintList = ColorStateList.valueOf(
            requireContext().getColor(color)
        )
    }
}
