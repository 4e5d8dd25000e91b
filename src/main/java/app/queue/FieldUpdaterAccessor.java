/*
 * Lock-free version of the a_2 operations, backed by five reflective field updaters supplied by
 * the creator. SynchronizedNodeAccess provides the same operations using a monitor. J and K write
 * a node's next link and thread with lazySet, an ordered store with no promise of immediate
 * visibility to other threads. h, i and j compare-and-set a state's waiters, state and head
 * fields, returning true when the swap happened.
 */
package app.queue;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import a.a_2;

/** Updates node and state fields through atomic field updaters. */
public final class FieldUpdaterAccessor extends a_2 {
  public final AtomicReferenceFieldUpdater nextField;
  public final AtomicReferenceFieldUpdater headField;
  public final AtomicReferenceFieldUpdater waitersField;
  public final AtomicReferenceFieldUpdater stateField;
  public final AtomicReferenceFieldUpdater threadField;

  /**
   * Argument order differs from field order: the first updater goes to threadField, followed by
   * next, head, waiters and state.
   */
  public FieldUpdaterAccessor(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater,
      AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2,
      AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3,
      AtomicReferenceFieldUpdater atomicReferenceFieldUpdater4,
      AtomicReferenceFieldUpdater atomicReferenceFieldUpdater5) {
    this.threadField = atomicReferenceFieldUpdater;
    this.nextField = atomicReferenceFieldUpdater2;
    this.headField = atomicReferenceFieldUpdater3;
    this.waitersField = atomicReferenceFieldUpdater4;
    this.stateField = atomicReferenceFieldUpdater5;
  }

  @Override
  public final void J(LocationListener2 locationListener2, LocationListener2 locationListener22) {
    this.nextField.lazySet(locationListener2, locationListener22);
  }

  @Override
  public final void K(LocationListener2 locationListener2, Thread thread) {
    this.threadField.lazySet(locationListener2, thread);
  }

  @Override
  public final boolean h(SatelliteState satelliteState, StorageUtils storageUtils) {
    // Always swaps in the shared SENTINEL rather than a caller value. The comparison is by
    // reference, so h(s, w) succeeds only while s.waiters is that exact object w.
    StorageUtils storageUtils2 = StorageUtils.SENTINEL;
    AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
    // Retries a failed compareAndSet as long as get still reads the expected value. So false means
    // another thread really replaced that value, not that the swap failed for some other reason.
    do {
      atomicReferenceFieldUpdater = this.waitersField;
      if (atomicReferenceFieldUpdater.compareAndSet(satelliteState, storageUtils, storageUtils2)) {
        return true;
      }
    } while (atomicReferenceFieldUpdater.get(satelliteState) == storageUtils);
    return false;
  }

  /**
   * Same retry pattern on the state field, swapping obj for obj2 by reference; for example, i(s,
   * a, b) returns false once the state holds anything other than a.
   */
  @Override
  public final boolean i(SatelliteState satelliteState, Object obj, Object obj2) {
    AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
    do {
      atomicReferenceFieldUpdater = this.stateField;
      if (atomicReferenceFieldUpdater.compareAndSet(satelliteState, obj, obj2)) {
        return true;
      }
    } while (atomicReferenceFieldUpdater.get(satelliteState) == obj);
    return false;
  }

  /**
   * Same retry pattern on the head field, moving head from one node to another only if it still
   * points at the expected node.
   */
  @Override
  public final boolean j(SatelliteState satelliteState, LocationListener2 locationListener2, LocationListener2 locationListener22) {
    AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
    do {
      atomicReferenceFieldUpdater = this.headField;
      if (atomicReferenceFieldUpdater.compareAndSet(satelliteState, locationListener2, locationListener22)) {
        return true;
      }
    } while (atomicReferenceFieldUpdater.get(satelliteState) == locationListener2);
    return false;
  }
}
