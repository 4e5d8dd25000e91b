/*
 * Lazily creates the shared BoundaryPackageLoader and OfflineTrailManager instances and stores
 * them in each class's static instance field. Both getters use double-checked locking on this
 * provider. A first read without the lock returns an existing instance cheaply, and a second read
 * under the lock keeps two racing threads from both creating one.
 */
package app.boundary;

public final class InstanceProvider {
    public BoundaryPackageLoader getAltInstance() {
        BoundaryPackageLoader boundaryPackageLoader = BoundaryPackageLoader.instance;
        if (boundaryPackageLoader == null) {
            synchronized (this) {
                boundaryPackageLoader = BoundaryPackageLoader.instance;
                // Re-read under the lock: another thread may have created the instance after the
                // unlocked check.
                if (boundaryPackageLoader == null) {
                    boundaryPackageLoader = new BoundaryPackageLoader();
                    BoundaryPackageLoader.instance = boundaryPackageLoader;
                }
            }
        }
        return boundaryPackageLoader;
    }

    public OfflineTrailManager getDefaultInstance() {
        OfflineTrailManager offlineTrailManager = OfflineTrailManager.instance;
        if (offlineTrailManager == null) {
            synchronized (this) {
                offlineTrailManager = OfflineTrailManager.instance;
                if (offlineTrailManager == null) {
                    offlineTrailManager = new OfflineTrailManager();
                    OfflineTrailManager.instance = offlineTrailManager;
                }
            }
        }
        return offlineTrailManager;
    }
}
