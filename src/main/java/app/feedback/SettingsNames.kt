package app.feedback

import app.map2.TitledFragment

/** The settings' own listener (share, rate, the voice engine), under the name the settings pages give it. */
typealias UpgradeCallback = SettingsClickListener

/** The page's binding while its view lives, as the settings pages read it. */
fun <B : Any> TitledFragment<B>.getBinding(): B? = binding
