/*
 * Runs periodic background work for a trail through one shared instance. startAutoSave launches a
 * PersistDelayJob on an IO-dispatched supervisor scope, but only when enabled is true.
 * stopAutoSave cancels that job and clears its handle.
 */
package app.trail;

import app.boundary.RemoteConfig;
import app.model.Trail;
import com.bumptech.glide.f_2;
import kotlin.Lazy;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

/**
 * 自动保存管理器 - 管理轨迹的定期自动保存
 */
public final class AutoSaveManager {
    
    public Trail profile;
    public Job saveJob;
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later startAutoSave calls
     * can still launch.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
    public boolean enabled;
    
    public static final AutoSaveManager instance = new AutoSaveManager();
    
    /**
     * 开始自动保存
     */
    public final void startAutoSave() {
        if (!enabled) return;
        
        Lazy remoteConfig = RemoteConfig.instance;
        // The interval handed to PersistDelayJob comes from this call with 120 and the keys
        // "Navigate" and "BgSaveInterval".
        int intervalSeconds = f_2.p().c(120, "Navigate", "BgSaveInterval");
        
        // The returned Job is kept in saveJob so that stopAutoSave can cancel it.
        saveJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PersistDelayJob(intervalSeconds, this));
    }

    /** Stops auto-save: the running save job, if any, is cancelled. */
    public final void stopAutoSave() {
        if (saveJob != null) saveJob.cancel((java.util.concurrent.CancellationException) null);
        // Cleared even when no job existed, so a second stop finds null and cancels nothing.
        saveJob = null;
    }
}
