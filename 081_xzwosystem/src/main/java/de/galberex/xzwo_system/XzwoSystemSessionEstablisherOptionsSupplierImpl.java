package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;

/**
 * Supplies session-establisher options that can be swapped at runtime with setOptions; every
 * access holds isMonitor and fails once the object is released.
 */
public final class XzwoSystemSessionEstablisherOptionsSupplierImpl extends PbRcBaseObject
    implements XzwoSystemSessionEstablisher.OptionsSupplier {
  public static XzwoSystemSessionEstablisherOptionsSupplierImpl newInstance(
      XzwoSystemSessionEstablisherOptions options) {
    return new XzwoSystemSessionEstablisherOptionsSupplierImpl(options);
  }

  public static final PbRcObjectSort SORT;

  private XzwoSystemSessionEstablisherOptions extOptions;
  private PbSignal extOptionsSignal;

  private XzwoSystemSessionEstablisherOptionsSupplierImpl(
      XzwoSystemSessionEstablisherOptions options) {
    super(XzwoSystemSessionEstablisherOptionsSupplierImpl.SORT);

    PbArguments.checkNotNull(options, "options");

    extOptions = options;
    extOptionsSignal = PbSignal.newInstance();
  }

  @Override
  public boolean isStartupCompleted() {
    synchronized (isMonitor) {
      checkReleased();

      // Startup is always complete here, because options are given at construction.
      return true;
    }
  }

  @Override
  public void addStartupCompletedSignalable(PbSignalable signalable) {
    PbArguments.checkNotNull(signalable, "signalable");

    synchronized (isMonitor) {
      checkReleased();

      // Startup is already complete, so the signalable is signalled at once instead of being
      // stored; removing one later has nothing to undo.
      signalable.signal();
    }
  }

  @Override
  public void removeStartupCompletedSignalable(PbSignalable signalable) {
    PbArguments.checkNotNull(signalable, "signalable");

    synchronized (isMonitor) {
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

      // Unchanged options return false without firing the signal, so listeners are woken only on a
      // real change.
      if (extOptions.equals(options)) {
        return false;
      }

      extOptions = options;

      // Asserting the current signal wakes every listener registered so far; a fresh signal then
      // takes its place so listeners added later wait for the next change, not this one.
      extOptionsSignal.setAsserted();
      extOptionsSignal = PbSignal.newInstance();

      return true;
    }
  }

  @Override
  public void addOptionsUpdatedSignalable(PbSignalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      extOptionsSignal.addSignalable(signalable);
    }
  }

  @Override
  public void removeOptionsUpdatedSignalable(PbSignalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      extOptionsSignal.removeSignalable(signalable);
    }
  }

  static {
    SORT = PbRcObjectSort.newInstance(XzwoSystemModule.INSTANCE,
        XzwoSystemSessionEstablisherOptionsSupplierImpl.class);
  }
}
