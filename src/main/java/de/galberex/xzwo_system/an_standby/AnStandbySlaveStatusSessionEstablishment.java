/*
 * Ties the generic status-session establishment to the AnStandbySlave session type. The static
 * factory builds the private Imp, hands it to the public wrapper's super constructor, and then
 * releases its local reference, so the wrapper ends up owning the Imp. The Imp supplies the
 * constructor arguments to the base class and overrides the hook that creates the concrete
 * session.
 */
package de.galberex.xzwo_system.an_standby;

import de.galberex.ipc.IpcClientNotify;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIdentifier;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.cs.CsObjectStatusSessionEstablishment;

/**
 * Establishes an AnStandbySlaveStatusSession for a named object.
 */
public final class AnStandbySlaveStatusSessionEstablishment
    extends CsObjectStatusSessionEstablishment<
        AnStandbySlaveStatusSession> {

  /**
   * Reference-counting sort for the public wrapper; the Imp has its own separate SORT.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnStandbySlaveStatusSessionEstablishment.class);

  public static AnStandbySlaveStatusSessionEstablishment newInstance(
      XzwoProduct product,
      XzwoSystemSession session,
      CsObjectRecordName objectName,
      TraceAnchorFactory anchorFactory) {
    // Same ownership pattern as the status session: the wrapper retains the Imp and the local
    // reference is released in finally.
    Imp imp = new Imp(product, session, objectName, anchorFactory);
    try {
      // If this constructor throws, the finally block still releases the Imp, so nothing else
      // holds it.
      return new AnStandbySlaveStatusSessionEstablishment(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private AnStandbySlaveStatusSessionEstablishment(Imp imp) {
    super(SORT, imp);
  }

  private static final class Imp
      extends CsObjectStatusSessionEstablishment.Imp<AnStandbySlaveStatusSession> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
        Imp.class);

    private Imp(
        XzwoProduct product,
        XzwoSystemSession session,
        CsObjectRecordName objectName,
        TraceAnchorFactory anchorFactory) {
      // Passes the outer class rather than Imp.class, next to the Imp's own SORT.
      super(SORT, AnStandbySlaveStatusSessionEstablishment.class, product, session, objectName, anchorFactory);
    }

    /**
     * Factory hook called once establishment succeeds; produces the concrete session type for this
     * object sort.
     */
    @Override
    protected AnStandbySlaveStatusSession newCsObjectStatusSession(
        XzwoProduct product,
        XzwoSystemSession session,
        PbIdentifier connectionIdentizfier,
        CsObjectRecordName objectName,
        PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue,
        TraceAnchorFactory anchorFactory) {
      // Forwards all six arguments unchanged, so the returned session goes through the same
      // create-then-release ownership steps in its own factory.
      return AnStandbySlaveStatusSession.newInstance(product, session, connectionIdentizfier,
          objectName, objectStatusNotifyQueue, anchorFactory);
    }

  }

}
