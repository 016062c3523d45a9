/*
 * Holds one options value under the instance monitor and lets callers register listeners for
 * startup completion and for option changes. Startup counts as already complete: the query answers
 * true and adding a startup listener signals it right away. Each successful setOptions asserts the
 * signal that update listeners were added to, then puts a fresh signal in its place. Every public
 * method other than the factory checks release under the monitor first.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class XzwoSystemSessionEstablisherOptionsSupplierImpl extends BaseReferenceCountedObject
    implements XzwoSystemSessionEstablisher.OptionsSupplier {
  public static XzwoSystemSessionEstablisherOptionsSupplierImpl newInstance(
      XzwoSystemSessionEstablisherOptions options) {
    return new XzwoSystemSessionEstablisherOptionsSupplierImpl(options);
  }

  public static final ReferenceCountedObjectSort SORT;

  /**
   * Current options, never null; replaced only by setOptions with a value that is not equal to it.
   */
  private XzwoSystemSessionEstablisherOptions extOptions;
  /**
   * Signal that update listeners attach to; it is swapped for a new one after each change, so it
   * stays unasserted until the next change.
   */
  private Signal extOptionsSignal;

  private XzwoSystemSessionEstablisherOptionsSupplierImpl(
      XzwoSystemSessionEstablisherOptions options) {
    super(XzwoSystemSessionEstablisherOptionsSupplierImpl.SORT);

    PbArguments.checkNotNull(options, "options");

    extOptions = options;
    extOptionsSignal = Signal.newInstance();
  }

  @Override
  public boolean isStartupCompleted() {
    // Reports completion as soon as the object is built, because the options are given at
    // construction.
    synchronized (isMonitor) {
      checkReleased();

      return true;
    }
  }

  @Override
  public void addStartupCompletedSignalable(Signalable signalable) {
    PbArguments.checkNotNull(signalable, "signalable");

    synchronized (isMonitor) {
      checkReleased();

      // Startup is already complete, so the listener is signalled at once and is not stored.
      signalable.signal();
    }
  }

  @Override
  public void removeStartupCompletedSignalable(Signalable signalable) {
    PbArguments.checkNotNull(signalable, "signalable");

    synchronized (isMonitor) {
      // Nothing is stored by the add method, so removal only checks the argument and the release
      // state.
      checkReleased();
    }
  }

  @Override
  public XzwoSystemSessionEstablisherOptions getOptions() {
    synchronized (isMonitor) {
      checkReleased();

      return extOptions;
    }
  }

  public boolean setOptions(XzwoSystemSessionEstablisherOptions options) {
    PbArguments.checkNotNull(options, "options");

    synchronized (isMonitor) {
      checkReleased();

      // An equal value leaves both the options and the signal untouched and returns false, so
      // setting the same options twice notifies nobody.
      if (extOptions.equals(options)) {
        return false;
      }

      extOptions = options;

      // Asserting before the swap reaches the listeners added so far; later add and remove calls
      // then work on the new signal, so a listener that wants the next change must register again.
      extOptionsSignal.setAsserted();
      extOptionsSignal = Signal.newInstance();

      return true;
    }
  }

  @Override
  public void addOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      extOptionsSignal.addSignalable(signalable);
    }
  }

  @Override
  public void removeOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      extOptionsSignal.removeSignalable(signalable);
    }
  }

  static {
    SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
        XzwoSystemSessionEstablisherOptionsSupplierImpl.class);
  }
}
