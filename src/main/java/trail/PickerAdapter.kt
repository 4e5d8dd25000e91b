/*
 * One mutable flag, false until something sets it true.
 */
package trail

/** A picker that learns, from the save page's result, whether the picked trail was saved on the phone. */
class PickerAdapter {
    var savedLocally = false
}
