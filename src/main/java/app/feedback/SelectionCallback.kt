/*
 * Delivers a value to the feedback fragment, with the action code choosing the effect: 0 replaces
 * the adapter's items with a list, 1 refreshes the empty state, and any other code refreshes the
 * send button.
 */
package app.feedback

import app.track.actions.ActionRunnable

class SelectionCallback(
    val fragment: FeedbackFragment,
    val action: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (action) {
            0 -> {
                // Code 0 requires a List; any other value throws ClassCastException.
                val list = value as List<Any?>
                fragment.feedbackAdapter.run {
                    (items as ArrayList<Any?>).clear()
                    (items as ArrayList<Any?>).addAll(list)
                    notifyDataSetChanged()
                }
                fragment.updateEmptyState()
                if (list.isNotEmpty()) {
                    fragment.binding!!.rvMessages.post(ActionRunnable(20, fragment, list))
                }
                return
            }

            1 -> {
                fragment.updateEmptyState()
            }

            else -> {
                fragment.updateSendButton()
            }
        }
    }
}
