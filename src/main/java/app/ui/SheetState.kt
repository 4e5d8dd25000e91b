/*
 * Exposes the view model as its own state, and its volumeState flow, cast without a check, as the
 * Boolean mapActive flow.
 */
package app.ui

import app.trail.SettingsViewModel
import kotlinx.coroutines.flow.StateFlow

// The navigation screen's sheet follows the map while navigating: ForwardingHandler reads that flag
// as state.mapActive.
internal val SettingsViewModel.state: SettingsViewModel get() = this

@Suppress("UNCHECKED_CAST")
internal val SettingsViewModel.mapActive: StateFlow<Boolean> get() = volumeState as StateFlow<Boolean>
