/*
 * Mutable settings holder that creates its Cache (built with 3), Stats, Timing and Snapshot parts
 * up front, with no file and both flags false.
 */
package app.model3;

import java.io.File;
import java.util.ArrayList;

import cache.Cache;

public final class Config implements Cloneable {
    public Timing counters;
    public Cache mappedFile;
    public Stats stats;
    public Snapshot snapshot;
    public File file = null;
    public boolean dirty = false;
    public boolean enabled = false;

    public Config() {
        new ArrayList<>();
        new ArrayList<>();
        this.mappedFile = new Cache(3);
        this.stats = new Stats();
        this.counters = new Timing();
        this.snapshot = new Snapshot();
        this.enabled = false;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so a clone shares the same Cache, Stats, Timing,
        // Snapshot and File objects.
        return super.clone();
    }
}
