/*
 * Monitor-based version of the same a_2 operations as FieldUpdaterAccessor. Each compare-and-set
 * locks the state object, compares the field by reference and writes only on a match, so h, i and
 * j give the same true or false results. J and K are plain field writes with no locking.
 */
package app.queue;

import a.a_2;

/** Updates node and state fields while holding the state object's monitor. */
public final class SynchronizedNodeAccess extends a_2 {
  @Override
  public final void J(LocationListener2 locationListener2, LocationListener2 locationListener22) {
    locationListener2.next = locationListener22;
  }

  @Override
  public final void K(LocationListener2 locationListener2, Thread thread) {
    locationListener2.thread = thread;
  }

  /**
   * The check and the write are atomic only while every writer of these fields synchronizes on the
   * same state object.
   */
  @Override
  public final boolean h(SatelliteState satelliteState, StorageUtils storageUtils) {
    StorageUtils storageUtils2 = StorageUtils.SENTINEL;
    synchronized (satelliteState) {
      if (satelliteState.waiters != storageUtils) {
        return false;
      }
      satelliteState.waiters = storageUtils2;
    }
    return true;
  }

  @Override
  public final boolean i(SatelliteState satelliteState, Object obj, Object obj2) {
    synchronized (satelliteState) {
      if (satelliteState.state != obj) {
        return false;
      }
      satelliteState.state = obj2;
    }
    return true;
  }

  @Override
  public final boolean j(SatelliteState satelliteState, LocationListener2 locationListener2, LocationListener2 locationListener22) {
    synchronized (satelliteState) {
      if (satelliteState.head != locationListener2) {
        return false;
      }
      satelliteState.head = locationListener22;
    }
    return true;
  }
}
