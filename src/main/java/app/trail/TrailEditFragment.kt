/*
 * Lets the user title, describe, rate and tag a trail after navigating, while planning a route, or
 * when editing one, with the mode taken from the "param-from" argument. onCreate takes the trail
 * from DebugSettings.tempTrail and copies its rating, difficulty and tags into the fragment's
 * fields. onViewCreated fills the views from those fields, and its listeners write changes back
 * into the fields, not into the trail. saveTrailInfo copies the fields into the trail, and
 * finishWithResult reports the outcome to the parent fragment manager under "trail_save_result"
 * before leaving, except in Navigate mode. onDestroy drops the shared trail.
 */
package app.trail

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.updatePadding
import app.binding.TrailEditBinding
import app.boundary.ApiRequests
import app.boundary.EventTracker
import app.debug.DebugSettings
import form.FormBuilder
import app.location2.NetworkTasks
import app.map2.LogLevel
import app.map2.TitledFragment
import app.model.Trail
import app.model.TrailDefaults
import app.nav.ActivityNavigator
import app.res.StringResources
import com.bumptech.glide.TextFormat
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import com.bumptech.glide.d_2
import okhttp3.OkHttpClient

class TrailEditFragment : TitledFragment<TrailEditBinding>() {

    /**
     * Set once in onCreate from paramFrom. At most one of isTrailEdit and isRoutePlan is true, and
     * both are false in Navigate mode.
     */
    var isTrailEdit = false
    var isRoutePlan = false
    var paramFrom = "Navigate"
    var trail: Trail = Trail()
    /**
     * Working copies of the trail's rating and difficulty, changed by the rating bars and written
     * back only by saveTrailInfo.
     */
    var rating = 0
    var scenery = 0
    var photo: ByteArray? = null
    /**
     * Held in display form and converted by TrailDefaults on load and on save. The tag listener
     * caps it at three entries.
     */
    var selectedTags = mutableSetOf<String>()
    /**
     * Set true in the btnComplete click lambda, and cleared by handleUploadSuccess and
     * handleUploadError.
     */
    var pendingSave = false
    /** The save in flight, as the result cases name [pendingSave]. */
    var saving: Boolean
        get() = pendingSave
        set(value) { pendingSave = value }
    /**
     * Created in onCreate with this fragment, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var formBuilder: FormBuilder

    val httpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        formBuilder = FormBuilder(this)

        // Load trail from inter-fragment holder
        DebugSettings.tempTrail?.let { trail = it }

        // A missing argument counts as Navigate, in which finishWithResult and onBackPressed only
        // post the result and keep the fragment in place.
        paramFrom = arguments?.getString("param-from") ?: "Navigate"
        isTrailEdit = paramFrom == "TrailEdit"
        isRoutePlan = paramFrom == "RoutePlan"

        title = StringResources.getString(if (isTrailEdit) R.string.edit_trail_title else R.string.save_trail_title)

        rating = trail.rating
        scenery = trail.difficulty
        selectedTags = TrailDefaults.toDisplayTags(trail.tags.toList()).toMutableSet()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = TrailEditBinding.inflate(inflater, container, false)
        this.binding = binding

        // getIdentifier returns 0 when the system has no status_bar_height dimension, so the else
        // branch reads a fixed resource instead. The root is then padded by that height so the
        // content sits below the status bar, which onResume makes transparent.
        val id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        val sbHeight: Int =
            if (id > 0) Resources.getSystem().getDimensionPixelSize(id)
            else Resources.getSystem().getDimensionPixelOffset(2131099750)
        binding.root.updatePadding(top = sbHeight)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!isTrailEdit) {
            EventTracker.trackUserAction("SaveView") }
        // Back presses reach onBackPressed first; one it does not consume goes on to the next handler.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (onBackPressed()) return
                // Disabling first keeps the re-dispatched press from reaching this callback again,
                // which would otherwise repeat without end.
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        })

        val binding = this.binding!!
        if (trail.title.isNotEmpty()) {
            binding.etTitle.setText(TextFormat.formatTitle(trail.title))
        }
        if (trail.description.isNotEmpty()) {
            binding.etDescription.setText(trail.description)
        }
        binding.ratingOverall.apply {
            // The bar reports a float and toInt drops any fraction, so 3.5 stars are kept as 3.
            setOnRatingBarChangeListener { _, r, _ ->
                this@TrailEditFragment.rating = r.toInt()
            }
            setRating(trail.rating.toFloat())
        }
        binding.ratingSight.apply {
            setOnRatingBarChangeListener { _, r, _ ->
                scenery = r.toInt()
            }
            setRating(trail.difficulty.toFloat())
        }
        // Setup tags
        val allTags = TrailDefaults.defaultTags
        binding.tagView.setTags(allTags)
        binding.tagView.setSelectedTags(selectedTags)
        // Tapping a selected tag removes it. An unselected tag is added only while fewer than
        // three are chosen; with three selected, the tap changes nothing and the cant_add_tag text
        // goes to d_2.K. The view is given the set again after each tap.
        binding.tagView.setOnTagClickListener { tag, _ ->
            if (selectedTags.contains(tag)) {
                selectedTags.remove(tag)
            } else {
                if (selectedTags.size < 3) {
                    selectedTags.add(tag)
                } else {
                    d_2.K(StringResources.getString(R.string.cant_add_tag))
                }
            }
            binding.tagView.setSelectedTags(selectedTags)
            updateTagCount()
        }

        // Run once at setup, so the count shows the tags loaded in onCreate before any tap.
        updateTagCount()

        // Show by scenario
        if (isRoutePlan) {
            binding.btnWrite.text = StringResources.getString(R.string.publish_trail)
            binding.btnComplete.visibility = View.GONE
        } else if (isTrailEdit) {
            binding.btnSkip.visibility = View.GONE
            binding.btnWrite.visibility = View.GONE
            binding.btnComplete.text = StringResources.getString(R.string.publish_trail)
        }
        binding.btnSkip.setOnClickListener {
            finishWithResult("cancel")
        }
        binding.btnWrite.setOnClickListener {
            saveTrailInfo()
            finishWithResult("save_only")
        }
        binding.btnComplete.setOnClickListener {
            saveTrailInfo()
            pendingSave = true
            finishWithResult("publish")
        }
        // The form's actions do the work: the cover picks a photo, the save button keeps the trail
        // on the device, the other publishes it (or updates the published one).
        binding.placeholder.setOnClickListener(TrailActionClickListener(this, 0))
        binding.photoView.setOnClickListener(TrailActionClickListener(this, 0))
        binding.btnWrite.setOnClickListener(TrailActionClickListener(this, 1))
        binding.btnComplete.setOnClickListener(TrailActionClickListener(this, 2))
    }

    fun updateTagCount() {
        val count = selectedTags.size
        val binding = this.binding!!
        // The selected_tags string is used as a format pattern, with the count as its argument.
        binding.tvTagCount.text = StringResources.getString(R.string.selected_tags).format(count)
    }

    fun saveTrailInfo() {
        val binding = this.binding!!
        // Blank fields keep the trail's existing text. The check runs before trim, so a title of
        // only spaces is still stored, as an empty string.
        if (binding.etTitle.text.toString().isNotEmpty()) {
            trail.title = binding.etTitle.text.toString().trim()
        }
        if (binding.etDescription.text.toString().isNotEmpty()) {
            trail.description = binding.etDescription.text.toString().trim()
        }
        trail.rating = rating
        trail.difficulty = scenery
        // Tags go back to stored form as a new ArrayList, so later changes to selectedTags do not
        // reach the trail.
        trail.tags = ArrayList(TrailDefaults.toStoredTags(selectedTags.toList()))
    }

    /** The trail was published: the form leaves its saving state, says so and closes as published. */
    fun handleUploadSuccess(message: String) {
        pendingSave = false
        binding?.loadingOverlay?.layout?.visibility = View.GONE
        d_2.H(LogLevel.Success, message)
        finishWithResult("publish")
    }

    /** Publishing failed: the form leaves its saving state and shows why, so the user can try again. */
    fun handleUploadError(message: String) {
        pendingSave = false
        binding?.loadingOverlay?.layout?.visibility = View.GONE
        d_2.H(LogLevel.Error, message)
    }

    /** Leaves the form with the save type [type], as [finishWithResult]. */
    fun finishEdit(type: String) = finishWithResult(type)

    fun finishWithResult(type: String) {
        val bundle = Bundle().apply {
            putString("save_type", type)
        }
        // The bundle goes to whichever listener is registered on trail_save_result. In the calls
        // made here, save_type is cancel, save_only, publish or a passed-in saveType.
        parentFragmentManager.setFragmentResult("trail_save_result", bundle)

        // In Navigate mode the fragment stays open and only the result is posted. Other modes also
        // go back through ActivityNavigator.
        if (paramFrom == "Navigate") return

        ActivityNavigator.goBack(requireActivity(), false)
    }

    // Retries the hash lookup up to three times with a growing delay.
    fun retryFetch(userId: String, openId: String, hash: String, saveType: String, attempt: Int, finishWhenDone: Boolean) {
        // Starting from attempt 0, the next lookup runs after 2000 ms as attempt 1, and then after
        // 4000 ms as attempt 2. A call with attempt 2 stops retrying and, if finishWhenDone is
        // set, finishes on the main thread with saveType.
        val next = attempt + 1
        if (next < 3) {
            Handler(Looper.getMainLooper()).postDelayed({
                fetchTrailByHash(attempt + 1, userId, openId, hash, saveType)
            }, next * 2000L)
            return
        }
        Handler(Looper.getMainLooper()).post {
            if (finishWhenDone) finishWithResult(saveType)
        }
    }

    fun fetchTrailByHash(attempt: Int, userId: String, openId: String, hash: String, saveType: String) {
        val params = mapOf("UserId" to userId, "OpenId" to openId, "Hash" to hash)
        val request = ApiRequests.createUserRequest("get_trail_by_hash", params, userId)
        // The one-argument callback hands over to retryFetch, which finishes once the attempts run
        // out. The two-argument callback finishes at once, posted to the main looper so that
        // finishWithResult runs on the main thread.
        NetworkTasks.fetchRequest(request, { _ ->
            retryFetch(userId, openId, hash, saveType, attempt, true)
        }, { _, _ ->
            Handler(Looper.getMainLooper()).post { finishWithResult(saveType) }
        })
    }

    /**
     * Returns true to consume the back press. In Navigate mode it posts the same cancel result
     * that finishWithResult("cancel") would, without going back.
     */
    fun onBackPressed(): Boolean {
        if (paramFrom == "Navigate") {
            val bundle = Bundle().apply {
                putString("save_type", "cancel")
            }
            parentFragmentManager.setFragmentResult("trail_save_result", bundle)
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Uses the same page name as onResume, so each page start has a matching end.
        EventTracker.trackPageEnd(if (isTrailEdit) "EditTrailInfo" else "SaveTrail")
    }

    override fun onResume() {
        super.onResume()
        EventTracker.trackPageStart(if (isTrailEdit) "EditTrailInfo" else "SaveTrail")

        requireActivity().apply {
            // A color of 0 is fully transparent. The light-status-bar flag asks for dark icons,
            // and in night mode the flags are cleared so the icons stay light.
            window.statusBarColor = 0
            window.decorView.setSystemUiVisibility(
                if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
                    View.SYSTEM_UI_FLAG_VISIBLE
                else
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared trail so that a later form does not pick this one up in onCreate.
        DebugSettings.tempTrail = null
    }

    companion object {
        @JvmStatic
        fun gzipCompress(data: ByteArray?): ByteArray? {
            // Closing the gzip stream, which use does, writes the trailer. The bytes are therefore
            // read only after the block, because reading inside it would give incomplete output.
            val byteArrayOutputStream = ByteArrayOutputStream()
            GZIPOutputStream(byteArrayOutputStream).use { gzipOutputStream ->
                gzipOutputStream.write(data)
            }
            return byteArrayOutputStream.toByteArray()
        }
    }
}
