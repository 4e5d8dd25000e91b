/*
 * Click listener bound to the my-trails fragment, with the action picked by kind. Both branches go
 * through the fragment's activity via requireActivity, so a click must arrive while the fragment
 * is attached.
 */
package app.map.search;

import android.view.View;

import com.velvefen.R;

import app.boundary.CallbackExecutor;
import app.cronet.ipc.ListUtils;
import app.model.TrailList;
import app.res.StringResources;
import app.trail2.ListEditFragment;

/** Kind 0 opens the create-list dialog; otherwise the user's favorites list is opened. */
public final class ListActionClickListener implements View.OnClickListener {

  public final MyTrailsFragment owner;

  public ListActionClickListener(MyTrailsFragment trainListFragment, int i) {
    this.kind = i;
    this.owner = trainListFragment;
  }

  public final int kind;

  @Override
  public final void onClick(View view) {
    MyTrailsFragment trainListFragment = owner;
    switch (kind) {
      case 0:
        // No arguments bundle is set here, so the editor gets no list id, title, description or
        // privacy to start from.
        new ListEditFragment().show(trainListFragment.requireActivity().getSupportFragmentManager(), "CreateListFragment");
        break;
      default:
        // The list object is built locally: its id is the current user id plus "_fav" (user "42"
        // gives "42_fav") and its title comes from a string resource. openTrailList then receives
        // "Favorite" for both of its trailing arguments.
        TrailList trainList = new TrailList();
        CallbackExecutor hotwords = CallbackExecutor.INSTANCE;
        trainList.setId(CallbackExecutor.getUserId().concat("_fav"));
        trainList.setTitle(StringResources.getString(R.string.home_user_like_list_title));
        ListUtils.openTrailList(trainListFragment.requireActivity(), trainList, "Favorite", "Favorite");
        break;
    }
  }
}
