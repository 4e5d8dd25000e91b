/*
 * Keeps one PickerAdapter reference in a final field and nothing else.
 */
package app.trail;

import trail.PickerAdapter;

public final class SessionHolder {
    public final PickerAdapter holder;

    public SessionHolder(PickerAdapter holder) {
        this.holder = holder;
    }
}
