/*
 * Handles taps on settings rows by choosing one action from the integer fixed at construction. 0
 * shares a store link, 1 logs and opens the rating page, 2 initializes text-to-speech, 3 rewrites
 * the visibility of selected overlays, and any other value removes all overlays. Every case ends
 * in a return, so none falls through. Overlay state lives in OverlayManager's StateFlow and in
 * KvStoreHelper, and both are reached through singletons.
 */
package app.feedback;

import dispatch.CollectionUtils;
import dispatch.DispatchFunction;


import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.velvefen.hikely.MyApplication;
import com.velvefen.hikely.R;
import com.umeng.analytics.pro.A_2;

import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import app.boundary.EventTracker;
import app.boundary.OverlayManager;
import app.boundary.OverlayTrailItem;

import app.location2.TtsManager;

import location.ContinuousLocationCallback;

import app.res.StringResources;

import app.kvstore.KvStoreHelper;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 3 takes the default branch.
     */
    public final int actionId;

    public SettingsClickListener(int i) {
        this.actionId = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                LinkedHashSet events = EventTracker.events;
                EventTracker.trackUserAction("SettingsShare");
                String appName = StringResources.getString(R.string.app_name);
                MyApplication application = MyApplication.instance;
                // The single format argument is the result of A_2.u on the store link prefix and
                // this app's package name.
                Object[] objArr = {A_2.u("https://play.google.com/store/apps/details?id=", com.bumptech.glide.e_2.m().getPackageName())};
                // The argument fills the first format specifier in the shareSupport text.
                String format = String.format(StringResources.getString(R.string.shareSupport), Arrays.copyOf(objArr, objArr.length));
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", format);
                intent.setType("text/plain");
                try {
                    // Any exception from building or starting the chooser is caught: its stack
                    // trace is printed, d_2.K is called with a message, and the click ends.
                    Intent createChooser = Intent.createChooser(intent, "分享 " + appName + " 给朋友");
                    createChooser.addFlags(268435456);
                    com.bumptech.glide.e_2.m().startActivity(createChooser);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    com.bumptech.glide.d_2.K("无法启动分享功能。");
                    return;
                }
            case 1:
                LinkedHashSet events2 = EventTracker.events;
                // A rating tap is logged twice, once as a user action and once as a rating with
                // the source Settings.
                EventTracker.trackUserAction("SettingsRating");
                EventTracker.trackAppRating("Rating", "Settings");
                StringResources.openStorePage();
                return;
            case 2:
                TtsManager ttsManager = TtsManager.Companion.getTtsManager();
                MyApplication application2 = MyApplication.instance;
                // Initializes the shared TTS manager with the application instance and a
                // ContinuousLocationCallback built with 9.
                ttsManager.initialize(application2, new ContinuousLocationCallback(9));
                return;
            case 3:
                // Both branches rewrite only items with isSelectedAsOverlay set, keep order, and
                // call clearAll afterwards. The only difference is the isVisible flag passed to
                // copy: true when a hidden selected overlay exists, false otherwise.
                Handler handler = OverlayManager.INSTANCE.getHandler();
                if (OverlayManager.INSTANCE.hasHiddenOverlay()) {
                    MutableStateFlow mutableState = OverlayManager.INSTANCE.get_items();
                    Iterable<OverlayTrailItem> iterable = (Iterable) mutableState.getValue();
                    // Capacity is the iterable's size, or 10 if that size is not known.
                    ArrayList arrayList = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(iterable, 10));
                    for (OverlayTrailItem overlayTrailItem : iterable) {
                        if (overlayTrailItem.isSelectedAsOverlay()) {
                            // Only isVisible is set, the same way in both branches but for the flag.
                            overlayTrailItem = overlayTrailItem.copy(overlayTrailItem.getTrail(), overlayTrailItem.getColorHex(), overlayTrailItem.isSelectedAsOverlay(), overlayTrailItem.isNavigationTrail(), true, overlayTrailItem.isLoading(), overlayTrailItem.getLoadError(), overlayTrailItem.isTemporary(), overlayTrailItem.getCoordinates());
                        }
                        arrayList.add(overlayTrailItem);
                    }
                    // MutableStateFlow drops a value equal to the current one, so if no item was
                    // selected the new list equals the old one and collectors see no update;
                    // clearAll still runs.
                    mutableState.setValue(arrayList);
                    OverlayManager.INSTANCE.clearAll();
                    return;
                }
                MutableStateFlow mutableState2 = OverlayManager.INSTANCE.get_items();
                Iterable<OverlayTrailItem> iterable2 = (Iterable) mutableState2.getValue();
                ArrayList arrayList2 = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(iterable2, 10));
                for (OverlayTrailItem overlayTrailItem2 : iterable2) {
                    if (overlayTrailItem2.isSelectedAsOverlay()) {
                        overlayTrailItem2 = overlayTrailItem2.copy(overlayTrailItem2.getTrail(), overlayTrailItem2.getColorHex(), overlayTrailItem2.isSelectedAsOverlay(), overlayTrailItem2.isNavigationTrail(), false, overlayTrailItem2.isLoading(), overlayTrailItem2.getLoadError(), overlayTrailItem2.isTemporary(), overlayTrailItem2.getCoordinates());
                    }
                    arrayList2.add(overlayTrailItem2);
                }
                mutableState2.setValue(arrayList2);
                OverlayManager.INSTANCE.clearAll();
                return;
            default:
                // The in-memory list is cleared first, so a listener that reads the items below
                // sees none.
                OverlayManager.INSTANCE.get_items().setValue(kotlin.collections.CollectionsKt.emptyList());
                KvStoreHelper store = KvStoreHelper.Companion.getInstance();
                // Removes the persisted overlay list and its order key, which is stored as
                // "Set_OverlayItemsOrder".
                store.deleteByKey("OverlayItems");
                store.deleteByKey("Set_".concat("OverlayItemsOrder"));
                kotlin.jvm.functions.Function1 dispatchFunction = OverlayManager.INSTANCE.getOnChangeListener();
                // The listener is optional; when it is absent, the store is cleared without any
                // notification.
                if (dispatchFunction != null) {
                    dispatchFunction.invoke(null);
                    return;
                }
                return;
        }
    }
}
