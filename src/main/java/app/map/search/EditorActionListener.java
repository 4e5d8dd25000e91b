/*
 * Editor-action listener shared by two fragments. Kind 0 casts its owner to the map address search
 * fragment and runs searchFromInput. Any other kind casts it to the search fragment and calls
 * onSearchSubmitted.
 */
package app.map.search;

import android.view.KeyEvent;
import android.widget.TextView;

import app.trail.SearchFragment;

/** Starts the owner's search when the keyboard's search action (action id 3) is pressed. */
public final class EditorActionListener implements TextView.OnEditorActionListener {

  public final androidx.fragment.app.Fragment owner;

  public EditorActionListener(int i, androidx.fragment.app.Fragment baseActivity) {
    this.kind = i;
    this.owner = baseActivity;
  }

  public final int kind;

  @Override
  public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    // Stays false for every other action id, so the text view handles those actions itself instead
    // of treating them as consumed.
    boolean z = false;
    androidx.fragment.app.Fragment host = owner;
    switch (kind) {
      case 0:
        if (i == 3) {
          ((MapAddressSearchFragment) host).searchFromInput();
          z = true;
        }
        return z;
      default:
        int i2 = SearchFragment.HOTWORDS_MODE;
        if (i == 3) {
          ((SearchFragment) host).onSearchSubmitted();
          z = true;
        }
        return z;
    }
  }
}
