/*
 * Holds one role's options and tells listeners when they change, guarding all state with the
 * reference-counted base's monitor. Every instance member first locks isMonitor and calls
 * checkReleased. The display name, the permissions and the options as a whole each have their own
 * Signal. A change asserts the current signal and swaps in a fresh one, so add and remove calls
 * act on the signal that the next change will assert. The display name and permissions setters
 * rebuild the options and also assert the options signal, so options listeners hear about every
 * accepted change.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class Role extends BaseReferenceCountedObject {

  /**
   * Identifies this type to the reference-counting base, which receives it in the constructor.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Role.class);

  public static Role newInstance(final RoleOptions options) {
    return newInstance(options, PbOptional.<TraceAnchorFactory>empty());
  }

  public static Role newInstance(final RoleOptions options,
      final TraceAnchorFactory anchorFactory) {
    return newInstance(options, PbOptional.of(anchorFactory));
  }

  public static Role newInstance(final RoleOptions options,
      final PbOptional<TraceAnchorFactory> anchorFactory) {
    return new Role(options, anchorFactory);
  }

  private final TraceStream isTrs = Trace.newStream(Role.class);
  private RoleOptions extOptions;
  private Signal extOptionsUpdatedSignal = Signal.newInstance();
  private Signal extDisplayNameUpdatedSignal = Signal.newInstance();
  private Signal extPermissionsUpdatedSignal = Signal.newInstance();

  /**
   * Both arguments must be non-null; options becomes the state that the getters read and the
   * setters replace.
   */
  private Role(final RoleOptions options, final PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");
    extOptions = options;
  }

  public RoleOptions getOptions() {
    synchronized (isMonitor) {
      checkReleased();
      return extOptions;
    }
  }

  /**
   * Returns false, and asserts nothing, when options equals the current value. Otherwise it
   * compares display name and permissions separately and asserts only the signals of the parts
   * that differ, then the options signal. For example, a change to permissions alone asserts the
   * permissions and options signals but leaves display name listeners untouched.
   */
  public boolean setOptions(final RoleOptions options) {
    PbArguments.checkNotNull(options, "options");
    synchronized (isMonitor) {
      checkReleased();
      if (extOptions.equals(options)) {
        return false;
      }
      if (!extOptions.getDisplayName().equals(options.getDisplayName())) {
        extDisplayNameUpdatedSignal.setAsserted();
        // The fresh signal replaces the asserted one, so signalables added before this change stay
        // with the old signal and later add calls attach to the new one.
        extDisplayNameUpdatedSignal = Signal.newInstance();
      }
      if (!extOptions.getPermissions().equals(options.getPermissions())) {
        extPermissionsUpdatedSignal.setAsserted();
        extPermissionsUpdatedSignal = Signal.newInstance();
      }
      extOptions = options;
      extOptionsUpdatedSignal.setAsserted();
      extOptionsUpdatedSignal = Signal.newInstance();
      return true;
    }
  }

  public void addOptionsUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      extOptionsUpdatedSignal.addSignalable(signalable);
    }
  }

  public void removeOptionsUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      extOptionsUpdatedSignal.removeSignalable(signalable);
    }
  }

  public RoleDisplayName getDisplayName() {
    synchronized (isMonitor) {
      checkReleased();
      return extOptions.getDisplayName();
    }
  }

  /**
   * Unlike setOptions it returns nothing, and an equal name returns early without asserting
   * anything. The current options are copied through a builder with only the display name
   * replaced, and both the display name and options signals are asserted.
   */
  public void setDisplayName(final RoleDisplayName displayName) {
    synchronized (isMonitor) {
      checkReleased();
      if (extOptions.getDisplayName().equals(displayName)) {
        return;
      }
      extDisplayNameUpdatedSignal.setAsserted();
      extDisplayNameUpdatedSignal = Signal.newInstance();
      extOptions = extOptions.newBuilder().setDisplayName(displayName).build();
      extOptionsUpdatedSignal.setAsserted();
      extOptionsUpdatedSignal = Signal.newInstance();
    }
  }

  public void addDisplayNameUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      extDisplayNameUpdatedSignal.addSignalable(signalable);
    }
  }

  public void removeDisplayNameUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      extDisplayNameUpdatedSignal.removeSignalable(signalable);
    }
  }

  public Permissions getPermissions() {
    synchronized (isMonitor) {
      checkReleased();
      return extOptions.getPermissions();
    }
  }

  /**
   * Same steps as setDisplayName, applied to permissions: an equal value returns early, otherwise
   * the permissions and options signals are asserted and the options are rebuilt with the new
   * permissions.
   */
  public void setPermissions(final Permissions permissions) {
    synchronized (isMonitor) {
      checkReleased();
      if (extOptions.getPermissions().equals(permissions)) {
        return;
      }
      extPermissionsUpdatedSignal.setAsserted();
      extPermissionsUpdatedSignal = Signal.newInstance();
      extOptions = extOptions.newBuilder().setPermissions(permissions).build();
      extOptionsUpdatedSignal.setAsserted();
      extOptionsUpdatedSignal = Signal.newInstance();
    }
  }

  public void addPermissionsUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      extPermissionsUpdatedSignal.addSignalable(signalable);
    }
  }

  public void removePermissionsUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      extPermissionsUpdatedSignal.removeSignalable(signalable);
    }
  }

  /**
   * Runs under the same monitor as the accessors, traces the release and passes the trace stream
   * to References.cleanup.
   */
  @Override
  protected void onRelease() {
    synchronized (isMonitor) {
      isTrs.append(getClass(), "onRelease", "Release");
      References.cleanup(isTrs);
    }
  }
}
