package de.galberex.xzwo_system.an_standby;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * The class {@link AnStandbySlaveStatusIpcProxyUpdatedEvent} is used to report
 * that an {@link AnStandbySlaveStatusIpcProxy} is added/removed.
 */
public final class AnStandbySlaveStatusIpcProxyUpdatedEvent extends BaseReferenceCountedObject {

  /**
   * The kind of update reported by an
   * {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   */
  public enum Type {
    /**
     * ADDED means the proxy now exists for a link identifier; REMOVED means it was dropped.
     */
    ADDED, REMOVED
  }


  /**
   * Returns a newly created {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   * 
   * @param type The {@link AnStandbySlaveStatusIpcProxyUpdatedEvent.Type} of
   *          the {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}. Must not be
   *          {@code null}.
   * @param proxy The {@link AnStandbySlaveStatusIpcProxy} of the
   *          {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}. Must not be
   *          {@code null}.
   * @return The newly created {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   */
  public static AnStandbySlaveStatusIpcProxyUpdatedEvent newInstance(Type type, AnStandbySlaveStatusIpcProxy proxy) {
    return new AnStandbySlaveStatusIpcProxyUpdatedEvent(type, proxy);
  }

  /**
   * The {@link PbRcObjectSort} {@link #SORT} of the class
   * {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnStandbySlaveStatusIpcProxyUpdatedEvent.class);


  private final Type fixType;
  private final AnStandbySlaveStatusIpcProxy fixProxy;


  /**
   * The event retains the proxy and releases it in onRelease. The caller keeps ownership of its
   * own reference.
   */
  private AnStandbySlaveStatusIpcProxyUpdatedEvent(Type type, AnStandbySlaveStatusIpcProxy proxy) {
    super(SORT);
    PbArguments.checkNotNull(type, "type");
    PbArguments.checkNotNull(proxy, "proxy");
    this.fixType = type;
    this.fixProxy = References.retain(proxy);
  }

  /**
   * Returns the {@link AnStandbySlaveStatusIpcProxyUpdatedEvent.Type} of the
   * {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   * 
   * @return The {@link AnStandbySlaveStatusIpcProxyUpdatedEvent.Type} of the
   *         {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   */
  public Type getType() {
    synchronized (isMonitor) {
      checkReleased();
      return fixType;
    }
  }

  /**
   * Returns the {@link AnStandbySlaveStatusIpcProxy} of the
   * {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   * 
   * @return The {@link AnStandbySlaveStatusIpcProxy} of the
   *         {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   */
  public AnStandbySlaveStatusIpcProxy proxy() {
    // Returns the proxy without a new reference, so the result is valid only while this event is
    // alive. Callers must not release it.
    synchronized (isMonitor) {
      checkReleased();
      return fixProxy;
    }
  }

  /**
   * Returns the {@link AnStandbySlaveStatusIpcProxy} of the
   * {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   * 
   * @return The {@link AnStandbySlaveStatusIpcProxy} of the
   *         {@link AnStandbySlaveStatusIpcProxyUpdatedEvent}.
   */
  public AnStandbySlaveStatusIpcProxy getProxy() {
    // Returns a new reference that the caller must release, unlike proxy(), which returns a
    // borrowed one.
    synchronized (isMonitor) {
      checkReleased();
      return References.retain(fixProxy);
    }
  }

  /**
   * Drops the reference taken in the constructor.
   */
  @Override
  protected void onRelease() {
    References.cleanup(fixProxy);
  }

}
