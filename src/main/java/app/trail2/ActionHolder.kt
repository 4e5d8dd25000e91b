/*
 * One action-sheet entry: its title, its button style and the callback run on tap.
 */
package app.trail2

/** 작업시트 아이템 */
data class ActionHolder(
    val title: String,
    val style: ButtonStyle,
    val onClick: () -> Unit
) {
    override fun toString(): String = "ActionSheetItem(title=$title, style=$style, onClick=$onClick)"
}
