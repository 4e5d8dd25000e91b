package app.update

import android.app.Activity

/** A newer version's code and message, under the name the settings give it. */
typealias UpgradeInfo = AppUpdateInfo

/** Offers the update [info] over this activity (UpgradeManager.showUpgradeDialog). */
fun Activity.showUpgradeDialog(info: UpgradeInfo) = UpgradeManager.showUpgradeDialog(this, info)
