package de.galberex.base.refcount;

import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;

import java.util.LinkedList;
import de.galberex.pb.rc.PbRcObject;

public abstract class ReferenceCountedObjectConcurrentQueue<O extends PbRcObject>
extends BaseReferenceCountedObject {
  private final PbIntPositive fixMaxSize;
  private final LinkedList<O> intQueue;
  private final Alert intCanOfferAlert;
  private final Alert intCanPollAlert;

  /** @throws NullPointerException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#newInstance(
   *    Object)} for documentation. */
  protected ReferenceCountedObjectConcurrentQueue(ReferenceCountedObjectSort sort, PbIntPositive maxSize) {
    super(sort);
    PbArguments.checkNotNull(maxSize, "maxSize");
    intQueue = new LinkedList<O>();
    intCanOfferAlert = Alert.newInstance();
    intCanPollAlert = Alert.newInstance();
    fixMaxSize = maxSize;
  }

  /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#isEmpty()}
   *    for documentation. */
  public final boolean isEmpty() {
    synchronized (isMonitor) {
      checkReleased();
      return intQueue.isEmpty();
    }
  }

  /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#size()} for
   *    documentation. */
  public final int size() {
    synchronized (isMonitor) {
      checkReleased();
      return intQueue.size();
    }
  }

  /**
   * Note: If the function returns true then the queue holds its own reference to the object.
   *
   * @throws NullPointerException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#offer(Object)}
   *    for documentation.
   * @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#offer(Object)}
   *    for documentation.
   */
  public final boolean offer(O object) {
    synchronized (isMonitor) {
      checkReleased();
      // A full queue rejects the object without retaining it, so a false return leaves ownership
      // with the caller.
      if (intQueue.size() == fixMaxSize.intValue()) {
        return false;
      } else {
        PbAsserts.assertTrue(intQueue.offer(object), "queue.offer(object)");
        References.retain(object);
        // The offer alert is unset only when this offer made the queue full; the poll alert is set
        // after every successful offer.
        if (intQueue.size() == fixMaxSize.intValue()) {
          intCanOfferAlert.unset();
        }
        intCanPollAlert.set();
        return true;
      }
    }
  }

  /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#peak()}
   *    for documentation. */
  public final PbOptional<O> peak() {
    synchronized (isMonitor) {
      checkReleased();
      // The head stays in the queue and is retained for the caller, so each peak() result needs
      // its own release.
      return References.retain(PbOptional.ofNullable(intQueue.peek()));
    }
  }

  /**
   * Note: If the function returns a value then its a new reference counted object.
   *
   * @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#poll()}
   *    for documentation.
   */
  public final PbOptional<O> poll() {
    synchronized (isMonitor) {
      checkReleased();
      // The queue's reference passes to the caller without another retain. The offer alert is set
      // even when the queue was already empty.
      PbOptional<O> result = PbOptional.ofNullable(intQueue.poll());
      if (intQueue.isEmpty()) {
        intCanPollAlert.unset();
      }
      intCanOfferAlert.set();
      return result;
    }
  }

  /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#
   *    addCanOfferAlertable(Alertable)} for documentation. */
  public final void addCanOfferAlertable(Alertable alertable) {
    synchronized (isMonitor) {
      checkReleased();
      intCanOfferAlert.addAlertable(alertable);
    }
  }

  /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#
   *    removeCanOfferAlertable(Alertable)} for documentation. */
  public final void removeCanOfferAlertable(Alertable alertable) {
    synchronized (isMonitor) {
      checkReleased();
      intCanOfferAlert.removeAlertable(alertable);
    }
  }

  /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#
   *    addCanPollAlertable(Alertable)} for documentation. */
  public final void addCanPollAlertable(Alertable alertable) {
    synchronized (isMonitor) {
      checkReleased();
      intCanPollAlert.addAlertable(alertable);
    }
  }

  /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#
   *    removeCanPollAlertable(Alertable)} for documentation. */
  public final void removeCanPollAlertable(Alertable alertable) {
    synchronized (isMonitor) {
      checkReleased();
      intCanPollAlert.removeAlertable(alertable);
    }
  }

  /** @throws IllegalStateException See the corresponding {@link de.galberex.base.ConcurrentObjectQueue#clear()}
   *    for documentation. */
  public final void clear() {
    synchronized (isMonitor) {
      checkReleased();
      for (O object: intQueue) {
        References.cleanup(object);
      }
      intQueue.clear();
      intCanPollAlert.unset();
      intCanOfferAlert.set();
    }
  }

  /**
   * Note: Don't call {@link de.galberex.base.refcount.BaseReferenceCountedObject#checkReleased()}
   *
   * @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease()
   */
  @Override
  protected final void onRelease() {
    // Unlike clear(), the offer alert is not raised here, so waiting offerers do not wake up for a
    // released queue.
    synchronized (isMonitor) {
      for (O object: intQueue) {
        References.cleanup(object);
      }
      intQueue.clear();
      intCanPollAlert.unset();
    }
  }
}
