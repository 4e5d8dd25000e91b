/*
 * Deferred action run through invoke, built around one trail list and the my-trails fragment that
 * owns it. Kind comes from the constructor's argument order: (list, fragment) gives 0 and
 * (fragment, list) gives 1. invoke always returns Unit, so the object fits any caller that expects
 * a no-result function.
 */
package app.map.search;

import android.os.Bundle;

import com.velvefen.R;

import java.util.ArrayList;

import app.io.DispatchingAction;
import app.res.StringResources;
import app.model.TrailList;
import app.trail2.ActionDialogFragment;
import app.trail2.ButtonVariant;
import app.trail2.DialogAction;
import app.trail2.ListEditFragment;

/** Kind 0 opens the list editor for the list; otherwise a confirmation sheet for it is shown. */
public final class ListActionInvoker implements kotlin.jvm.functions.Function0<Object> {

  public final TrailList list;

  public final MyTrailsFragment owner;

  public ListActionInvoker(TrailList trainList, MyTrailsFragment trainListFragment) {
    this.kind = 0;
    this.list = trainList;
    this.owner = trainListFragment;
  }

  public ListActionInvoker(MyTrailsFragment trainListFragment, TrailList trainList) {
    this.kind = 1;
    this.owner = trainListFragment;
    this.list = trainList;
  }

  public final int kind;

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        // Prefills the editor through its arguments bundle with the list's id, title, description
        // and privacy. A null list skips the bundle, and the editor is then shown with no
        // arguments.
        final ListEditFragment editFragment = new ListEditFragment();
        TrailList trailList = list;
        if (trailList != null) {
          Bundle bundle = new Bundle();
          bundle.putString("list_id", trailList.getId());
          bundle.putString("title", trailList.getTitle());
          bundle.putString("description", trailList.getDescription());
          bundle.putInt("privacy", trailList.getPrivacy());
          editFragment.setArguments(bundle);
        }
        // Shown on the activity's fragment manager under the same tag used for creating a new
        // list, so the fragment must be attached when invoke runs.
        editFragment.show(this.owner.requireActivity().getSupportFragmentManager(), "CreateListFragment");
        break;
      default:
        // The sheet gets a single danger-styled button whose action is a DispatchingAction built
        // with 13 and this list.
        ArrayList arrayList = new ArrayList<>();
        arrayList.add(
            new DialogAction(
                StringResources.getString(R.string.trail_action_complete_list),
                ButtonVariant.DANGER,
                (kotlin.jvm.functions.Function0) new DispatchingAction(13, list)));
        final ActionDialogFragment alertSheet =
                new ActionDialogFragment();
            // Title and message are read from string resources when invoke runs and passed as
            // arguments. Buttons, cancelable and showPrimary are assigned directly as fields on
            // the new instance.
            Bundle bundle2 =
                androidx.core.os.BundleKt.bundleOf(
                    new kotlin.Pair<String, Object>("title", StringResources.getString(R.string.common_tip)),
                    new kotlin.Pair<String, Object>(
                        "message", StringResources.getString(R.string.trail_message_delete_list)));
            alertSheet.setArguments(bundle2);
            alertSheet.buttons = arrayList;
            alertSheet.cancelable = true;
            alertSheet.showPrimary = true;
            // Uses the child fragment manager, unlike the editor branch, so the sheet is attached
            // to the my-trails fragment itself.
            alertSheet.show(owner.getChildFragmentManager(), "CommonAlertSheet");
        break;
    }
    return kotlin.Unit.INSTANCE;
  }
}
