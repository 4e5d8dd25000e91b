package app.gpx;

import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.V_2;

import fragment.ActivityHost;
import fragment.FragmentManager;
import fragment.FragmentTransaction;

import result.ClickListener;

import coroutines.CoroutineLauncher;
import coroutines.IoDispatcher;

import app.boundary.CallbackExecutor;
import app.boundary.PermissionCallback;
import app.io.DispatchingAction;
import app.model.User;
import app.trail.AchievementFragment2;
import app.trail.EditUserInfoFragment;
import app.trail.SettingsFragment;
import app.trail2.ActionHolder;
import app.trail2.ButtonStyle;
import app.trail2.MessageDialogFragment;

import core.ElevationProfile;

import dispatch.CollectionUtils;

import session.DebugSettings;

import app.res.StringResources;

import java.util.ArrayList;

/**
 * One class serves several callbacks on a TrailFragment, picked by action: 0 edits user info, 1
 * shows an action sheet, 2 opens settings, any other value opens achievements.
 */
public final class ActionHandler implements PermissionCallback, ClickListener {

    public final int action;
    public final TrailFragment target;

    @Override
    public void onResult(boolean isGranted) {

        TrailFragment outerClass = this.target;

        // Each branch does nothing when the permission is denied.
        if (this.action == 0) {
            if (isGranted) {
                CallbackExecutor resultExtractor = CallbackExecutor.INSTANCE;
                User currentUser = CallbackExecutor.userInfo;
                // With no current user the editor is never opened, so nothing happens even when
                // granted.
                if (currentUser != null) {
                    ActivityHost activityHost = outerClass.getActivityHost();
                    EditUserInfoFragment editUserInfoDialog = new EditUserInfoFragment();
                    // The user is handed over through a static field rather than the bundle, so it
                    // must be set before the fragment is shown.
                    DebugSettings.pendingUser = currentUser;
                    Bundle params = new Bundle();
                    params.putString("param-from", "");
                    editUserInfoDialog.setArguments(params);
                    FragmentManager fragmentManager = activityHost.getFragmentManager();
                    FragmentTransaction transaction = new FragmentTransaction(fragmentManager);
                    transaction.add(editUserInfoDialog);
                    // Pushing to the back stack throws if the transaction forbids it, before any
                    // flag is set or commit is made.
                    if (!transaction.allowAddToBackStack) {
                        throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                    }
                    transaction.addToBackStack = true;
                    transaction.name = null;
                    // The true argument is passed straight to commitInternal; its effect is
                    // defined there.
                    transaction.commitInternal(true);
                }
            }
        } else if (action == 1) {
            if (isGranted) {

                ArrayList<ActionHolder> actionHolders = new ArrayList<>();
                ElevationProfile[] arguments = new ElevationProfile[2];

                String titleText = StringResources.getString(2131755279);
                String confirmText = StringResources.getString(2131755278);
                ButtonStyle buttonStyle = ButtonStyle.PRIMARY;

                // Action 17 is forwarded to DispatchingAction together with the fragment.
                DispatchingAction dispatchingAction = new DispatchingAction(17, outerClass);
                ActionHolder confirmAction = new ActionHolder(confirmText, buttonStyle, dispatchingAction);
                actionHolders.add(confirmAction);

                MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
                arguments[0] = new ElevationProfile("title", titleText);
                // The message is empty here; only the title and one confirm button are supplied.
                arguments[1] = new ElevationProfile("message", "");
                messageDialogFragment.setArguments(com.bumptech.glide.c_2.d(arguments));
                messageDialogFragment.items = CollectionUtils.toImmutable(actionHolders);
                messageDialogFragment.showCloseButton = true;
                messageDialogFragment.cancelable = true;
                // Shown on the child fragment manager, so the sheet is tied to this fragment's
                // lifecycle.
                messageDialogFragment.show(outerClass.getChildFragmentManager(), "CommonActionSheet");
            }

        } else if (action == 2) {
            if (isGranted) {
                ActivityHost activityHost = outerClass.getActivityHost();
                SettingsFragment settingsFragment = new SettingsFragment();
                FragmentManager fragmentManager = activityHost.getFragmentManager();
                FragmentTransaction transaction = new FragmentTransaction(fragmentManager);
                transaction.add(settingsFragment);
                if (!transaction.allowAddToBackStack) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                transaction.addToBackStack = true;
                transaction.name = null;
                transaction.commitInternal(true);
            }
        } else {
            if (isGranted) {
                ActivityHost activityHost = outerClass.getActivityHost();
                AchievementFragment2 achievementFragment = new AchievementFragment2();
                FragmentManager fragmentManager = activityHost.getFragmentManager();
                FragmentTransaction transaction = new FragmentTransaction(fragmentManager);
                transaction.add(achievementFragment);
                if (!transaction.allowAddToBackStack) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                transaction.addToBackStack = true;
                transaction.name = null;
                transaction.commitInternal(true);
            }
        }
    }

    /**
     * A null Uri, for instance from a cancelled picker, is ignored; otherwise the import runs on
     * the IO dispatcher in the fragment's lifecycle scope.
     */
    @Override
    public void onPicked(Object value) {
        Uri uri = (Uri) value;
        if (uri != null) {
            TrailFragment outerClass = this.target;
            CoroutineLauncher.launch(V_2.e(outerClass), IoDispatcher.IO, new ImportTrailCoroutine(outerClass, uri, null), 2);
        }
    }

    public ActionHandler(TrailFragment target, int action) {
        this.action = action;
        this.target = target;
    }
}
