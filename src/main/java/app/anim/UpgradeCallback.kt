package app.anim

import app.AnimCallback

/**
 * View animations run as one set: [callback] hears when the set starts and when every one of
 * [items] has ended (AnimListener kind 0), which also ends [running].
 */
class UpgradeCallback {
    val items = ArrayList<Any>()
    var callback: AnimCallback? = null
    var running = false
}
