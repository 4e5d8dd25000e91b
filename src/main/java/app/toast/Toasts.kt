/*
 * Thin forwarders to d_2. showInfoToast and the one-argument showToast make the same call.
 */
package app.toast

import app.map2.LogLevel
import com.bumptech.glide.d_2

/** Short messages to the user at a level; d_2's companion shows them from any thread. */
fun showToast(level: LogLevel, msg: String) = d_2.H(level, msg)

fun showInfoToast(msg: String) = d_2.K(msg)

fun showErrorToast(msg: String) = d_2.I(msg)

fun showToast(msg: String) = d_2.K(msg)
