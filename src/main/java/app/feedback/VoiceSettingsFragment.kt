/*
 * Builds the voice settings screen, filling each control from saved values or fragment arguments
 * and attaching listeners that react to changes. onCreate picks the title from the arguments, and
 * onCreateView inflates the binding and pads the top. onViewCreated then fills the switches and
 * spinners through getBinding, so it needs the binding stored in onCreateView. The deviation and
 * reverse-route switches pass their changes to CheckListener with kinds 0 and 1, and both spinners
 * are built through setupSpinner. The reverse-route row is shown and wired only when the arguments
 * ask for it.
 */
package app.feedback

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import adapter.LoadItemsCoroutine
import app.Callback
import app.res.StringResources
import app.binding.VoiceSettingsBinding
import app.location2.SharedPrefs
import app.map.ClickHandler
import app.map2.TitledFragment
import app.trail.ActionHandler

class VoiceSettingsFragment : TitledFragment<VoiceSettingsBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle and a missing key both count as false, so the plain voice settings
        // title is used.
        val isFromNavigate = arguments?.getBoolean("arg_opened_from_navigate_page", false) ?: false
        this.title = if (isFromNavigate) StringResources.getString(R.string.turn_by_turn) else StringResources.getString(R.string.voice_settings_title)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // The binding is stored here because the getBinding calls in onViewCreated and
        // CheckListener read it back later.
        val root = (VoiceSettingsBinding.inflate(inflater, container, false).apply { binding = this }).root
        // Pad the top of the layout by the status bar height
        val identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        root.setPadding(
            root.paddingLeft,
            if (identifier > 0) Resources.getSystem().getDimensionPixelSize(identifier) else root.resources.getDimensionPixelOffset(2131099750),
            root.paddingRight,
            root.paddingBottom
        )
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val isBroadcast = SharedPrefs.getBoolean("VoiceBroadcastKiloEnable", true)
        (getBinding() as VoiceSettingsBinding).broadcastSwitch.setChecked(isBroadcast)
        (getBinding() as VoiceSettingsBinding).broadcastSwitch.setOnCheckedChangeListener(VoiceBroadcastListener())
        // The container's visibility comes from the same saved flag as the switch, which matches
        // what CheckListener kind 0 does on later toggles.
        val isDeviation = SharedPrefs.getBoolean("VoiceDeviationEnable", true)
        (getBinding() as VoiceSettingsBinding).deviationSwitch.setChecked(isDeviation)
        (getBinding() as VoiceSettingsBinding).deviationContainer.setVisibility(if (isDeviation) View.VISIBLE else View.GONE)
        (getBinding() as VoiceSettingsBinding).deviationSwitch.setOnCheckedChangeListener(
            CheckListener(this, 0)
        )
        val thresholds = arrayOf("10${StringResources.getString(R.string.meters)}", "20${StringResources.getString(R.string.meters)}", "50${StringResources.getString(R.string.meters)}", "100${StringResources.getString(R.string.meters)}", "150${StringResources.getString(R.string.meters)}", "200${StringResources.getString(R.string.meters)}")
        // The value is stored as a number, and setupSpinner matches it against the label prefixes,
        // so the default 20 selects the second label.
        var currentThreshold = SharedPrefs.getInt("VoiceDeviationThreshold", 20)
        setupSpinner((getBinding() as VoiceSettingsBinding).thresholdSpinner, currentThreshold, thresholds, ActionHandler(3))
        val silences = arrayOf("1${StringResources.getString(R.string.silence_min)}", "2${StringResources.getString(R.string.silence_min)}", "5${StringResources.getString(R.string.silence_min)}", "10${StringResources.getString(R.string.silence_min)}", "30${StringResources.getString(R.string.silence_min)}")
        var currentSilence = SharedPrefs.getInt("VoiceDeviationSilence", 2)
        setupSpinner((getBinding() as VoiceSettingsBinding).silenceSpinner, currentSilence, silences, ActionHandler(4))
        (getBinding() as VoiceSettingsBinding).button.setOnClickListener(UpgradeCallback(2))

        val isFromNavigate = arguments?.getBoolean("arg_opened_from_navigate_page", false) ?: false
        val showReverseRoute = arguments?.getBoolean("arg_show_reverse_route_setting", false) ?: false
        (getBinding() as VoiceSettingsBinding).reverseRouteContainer.setVisibility(if (showReverseRoute) View.VISIBLE else View.GONE)
        if (isFromNavigate) {
            getNavigateButton()?.setOnClickListener(ClickHandler(11, this))
        }

        // The switch starts from the route state passed in, and its changes go out as a fragment
        // result rather than to SharedPrefs.
        if (showReverseRoute) {
            (getBinding() as VoiceSettingsBinding).reverseRouteSwitch.setChecked(arguments?.getBoolean("arg_is_reverse_route", false) ?: false)
            (getBinding() as VoiceSettingsBinding).reverseRouteSwitch.setOnCheckedChangeListener(
                CheckListener(this, 1)
            )
        }
    }

    fun setupSpinner(spinner: Spinner, currentValue: Int, items: Array<String>, listener: Callback) {
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.setAdapter(adapter)
        spinner.setOnItemSelectedListener(LoadItemsCoroutine(1, listener))
        // Picks the first label that begins with the number's digits. For 20 that is index 1,
        // ahead of the 200 label at index 5. If no label matches, the spinner keeps its current
        // selection.
        val position = items.indexOfFirst { s -> s.startsWith(currentValue.toString(), false) }
        if (position != -1) {
            spinner.setSelection(position)
        }
    }
}
