/*
 * Describes one dialog button: its label, its visual variant and its tap handler.
 */
package app.trail2

data class DialogAction(
    val title: String,
    val style: ButtonVariant,
    val onClick: () -> Unit)
