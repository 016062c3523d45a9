/*
 * Builds a status session for AnStandbySlave objects on top of the generic CsObjectStatusSession
 * machinery. newInstance constructs an Imp, wraps it in the public session object, and then drops
 * its own reference to that Imp. Imp hands AnStandbySlave.SORT and the notify queue to the base
 * Imp. It supplies the type-specific conversions: between CsStatus and
 * AnStandbySlaveStatusReporterStatus (restore/store), and between that status and its system-data
 * form, which pairs it with a system identifier (wrap/unwrap).
 */
package de.galberex.xzwo_system.an_standby;

import de.galberex.ipc.IpcClientNotify;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIdentifier;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveStatusReporterStatus;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveStatusReporterStatusSystemData;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItemMissingException;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.cs.CsObjectStatusSession;

public final class AnStandbySlaveStatusSession
    extends CsObjectStatusSession<
        AnStandbySlaveStatusReporterStatus, AnStandbySlaveStatusReporterStatusSystemData> {

  /**
   * Sort under which the public session object is registered for reference counting in
   * XzwoSystemModule.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnStandbySlaveStatusSession.class);

  public static AnStandbySlaveStatusSession newInstance(
      XzwoProduct product,
      XzwoSystemSession session,
      PbIdentifier connectionIdentifier,
      CsObjectRecordName objectName,
      PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue,
      TraceAnchorFactory anchorFactory) {
    // The Imp is created first because the private constructor only accepts a ready Imp, which it
    // passes to the base class together with SORT.
    Imp imp =
        new Imp(
            product, session, connectionIdentifier, objectName, objectStatusNotifyQueue, anchorFactory);
    try {
      return new AnStandbySlaveStatusSession(imp);
    } finally {
      // Cleanup sits in finally so the reference created by the Imp constructor is dropped on both
      // the return path and the path where the session constructor throws.
      References.cleanup(imp);
    }
  }

  private AnStandbySlaveStatusSession(Imp imp) {
    super(SORT, imp);
  }

  private static final class Imp
      extends CsObjectStatusSession.Imp<
          AnStandbySlaveStatusReporterStatus, AnStandbySlaveStatusReporterStatusSystemData> {

    /**
     * Separate sort for the inner Imp, so it is counted apart from the public session object.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
        Imp.class);

    private Imp(
        XzwoProduct product,
        XzwoSystemSession session,
        PbIdentifier connectionIdentifier,
        CsObjectRecordName objectName,
        PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue,
        TraceAnchorFactory anchorFactory) {
      // Besides the caller's arguments, the base Imp receives its own sort, the public class for
      // identification, and AnStandbySlave.SORT as the sort of the observed object.
      super(
          SORT,
          AnStandbySlaveStatusSession.class,
          product,
          session,
          connectionIdentifier,
          objectName,
          AnStandbySlave.SORT,
          objectStatusNotifyQueue,
          anchorFactory);
    }

    @Override
    protected AnStandbySlaveStatusReporterStatus restoreObjectStatus(CsStatus objectStatus)
        throws CsStatusItemMissingException {
      // Delegates parsing to the status type, which may throw CsStatusItemMissingException when
      // the CsStatus lacks a required item.
      return AnStandbySlaveStatusReporterStatus.restoreFromCsStatus(objectStatus);
    }

    @Override
    protected CsStatus storeObjectStatus(AnStandbySlaveStatusReporterStatus objectStatus) {
      return objectStatus.storeToCsStatus();
    }

    @Override
    protected AnStandbySlaveStatusReporterStatusSystemData wrap(
        PbIdentifier systemIdentifier, AnStandbySlaveStatusReporterStatus objectData) {
      // Pairs the decoded status with the identifier of the system it came from.
      return AnStandbySlaveStatusReporterStatusSystemData.newInstance(systemIdentifier,
          objectData);
    }

    @Override
    protected AnStandbySlaveStatusReporterStatus unwrap(
        AnStandbySlaveStatusReporterStatusSystemData systemData) {
      // Returns only the status payload; the system identifier carried by systemData is discarded.
      return systemData.getData();
    }

  }

}
