/*
 * Three size levels; NavigateTask stores SMALL as the activity's sheetSize.
 */
package app.navigate;

public enum MapSizeMode {
    SMALL,
    MEDIUM,
    LARGE
}
