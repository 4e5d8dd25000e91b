package app.trail;

import app.boundary.RemoteConfig;
import app.model.Trail;
import com.bumptech.glide.f_2;

/**
 * 自动保存管理器 - 管理轨迹的定期自动保存
 */
public final class AutoSaveManager {
    
    public Trail profile;
    public d4.j0_2 saveJob;
    /**
     * Jobs run on this scope's dispatcher; the added element keeps one failed child from
     * cancelling sibling jobs.
     */
    public final i4.d_2 scope = d4.w_2.a(d4.C_2.b.plus(new d4.k0_2()));
    public boolean enabled;
    
    public static final AutoSaveManager instance = new AutoSaveManager();
    
    /**
     * 开始自动保存
     */
    public final void startAutoSave() {
        // When auto-save is disabled no job is launched and saveJob keeps its previous value.
        if (!enabled) return;
        
        E3.k_2 remoteConfig = RemoteConfig.instance;
        // The interval falls back to 120 seconds when the remote config has no value.
        int intervalSeconds = f_2.p().c(120, "Navigate", "BgSaveInterval");
        
        saveJob = d4.w_2.k(scope, null, new CoroutineTask(intervalSeconds, this, null), 3);
    }
}
