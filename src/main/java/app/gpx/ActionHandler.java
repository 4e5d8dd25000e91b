/*
 * Lets TrailFragment react to a permission answer and to a picked document, with the action code
 * choosing what opens. When permission is granted, action 0 opens EditUserInfoFragment for the
 * stored user, 1 shows a MessageDialogFragment with one confirm item, 2 opens SettingsFragment,
 * and any other code opens AchievementFragment2. When it is denied, nothing happens. A non-null
 * Uri from an activity result starts ImportTrailCoroutine on the IO dispatcher.
 */
package app.gpx;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwnerKt;

import androidx.activity.result.ActivityResultCallback;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.boundary.CallbackExecutor;
import app.boundary.PermissionCallback;
import app.io.DispatchingAction;
import app.model.User;
import app.trail.AchievementFragment2;
import app.trail.EditUserInfoFragment;
import app.feedback.SettingsFragment;
import com.velvefen.hikely.R;
import app.trail2.ActionHolder;
import app.trail2.ButtonStyle;
import app.trail2.MessageDialogFragment;

import androidx.core.os.BundleKt;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import app.debug.DebugSettings;

import app.res.StringResources;

import java.util.ArrayList;

public final class ActionHandler implements PermissionCallback, ActivityResultCallback<Object> {

    /**
     * Picks the branch in onResult: 0, 1 and 2 have their own screens, and every other value falls
     * to the achievement screen.
     */
    public final int action;
    public final TrailFragment target;

    @Override
    public void onResult(boolean isGranted) {

        TrailFragment outerClass = this.target;

        if (this.action == 0) {
            if (isGranted) {
                CallbackExecutor resultExtractor = CallbackExecutor.INSTANCE;
                User currentUser = CallbackExecutor.userInfo;
                // If CallbackExecutor.userInfo is null, nothing opens even though permission was
                // granted.
                if (currentUser != null) {
                    FragmentActivity activityHost = outerClass.requireActivity();
                    EditUserInfoFragment editUserInfoDialog = new EditUserInfoFragment();
                    // The user reaches the new fragment through the static
                    // DebugSettings.pendingUser, not through its Bundle, so the field is set
                    // before the fragment is committed.
                    DebugSettings.pendingUser = currentUser;
                    Bundle params = new Bundle();
                    params.putString("param-from", "");
                    editUserInfoDialog.setArguments(params);
                    FragmentTransaction transaction = activityHost.getSupportFragmentManager().beginTransaction();
                    // The fragment is added over whatever fills main_container rather than
                    // replacing it, so Back pops it and leaves the screen beneath intact.
                    transaction.add(R.id.main_container, editUserInfoDialog);
                    // addToBackStack itself throws on a transaction that forbids the back stack;
                    // this check fails first with the same message.
                    if (!transaction.isAddToBackStackAllowed()) {
                        throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                    }
                    transaction.addToBackStack(null);
                    // Allowing state loss lets the commit go through after the activity has saved
                    // its state, but the added fragment may then be missing after a restore.
                    transaction.commitAllowingStateLoss();
                }
            }
        } else if (action == 1) {
            if (isGranted) {

                ArrayList<ActionHolder> actionHolders = new ArrayList<>();
                Pair[] arguments = new Pair[2];

                String titleText = StringResources.getString(2131755279);
                String confirmText = StringResources.getString(2131755278);
                ButtonStyle buttonStyle = ButtonStyle.PRIMARY;

                // The confirm item's Function0; the code 17 and the fragment are handed to
                // DispatchingAction, which decides what it does.
                kotlin.jvm.functions.Function0 dispatchingAction = new DispatchingAction(17, outerClass);
                ActionHolder confirmAction = new ActionHolder(confirmText, buttonStyle, dispatchingAction);
                actionHolders.add(confirmAction);

                MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
                arguments[0] = new Pair("title", titleText);
                arguments[1] = new Pair("message", "");
                messageDialogFragment.setArguments(BundleKt.bundleOf(arguments));
                messageDialogFragment.setItems(CollectionsKt.toList(actionHolders));
                messageDialogFragment.setShowCloseButton(true);
                messageDialogFragment.setCancelable(true);
                // The dialog goes on the child fragment manager, so it belongs to TrailFragment
                // and goes away with it.
                messageDialogFragment.show(outerClass.getChildFragmentManager(), "CommonActionSheet");
            }

        } else if (action == 2) {
            if (isGranted) {
                FragmentActivity activityHost = outerClass.requireActivity();
                SettingsFragment settingsFragment = new SettingsFragment();
                FragmentTransaction transaction = activityHost.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.main_container, settingsFragment);
                if (!transaction.isAddToBackStackAllowed()) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (isGranted) {
                FragmentActivity activityHost = outerClass.requireActivity();
                AchievementFragment2 achievementFragment = new AchievementFragment2();
                FragmentTransaction transaction = activityHost.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.main_container, achievementFragment);
                if (!transaction.isAddToBackStackAllowed()) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onActivityResult(Object value) {
        // Any non-Uri value would throw ClassCastException here; null passes the cast and starts
        // nothing.
        Uri uri = (Uri) value;
        if (uri != null) {
            TrailFragment outerClass = this.target;
            // Launched in the fragment's lifecycle scope, so the import on the IO dispatcher is
            // cancelled once that lifecycle is destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(outerClass), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ImportTrailCoroutine(outerClass, uri));
        }
    }

    public ActionHandler(TrailFragment target, int action) {
        this.action = action;
        this.target = target;
    }
}
