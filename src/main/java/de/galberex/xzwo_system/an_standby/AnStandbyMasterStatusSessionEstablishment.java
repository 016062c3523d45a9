/*
 * Creates the session-establishment objects for standby master status sessions by pairing a public
 * wrapper with a private Imp that holds the work. The static factory builds the Imp first and then
 * passes it to the wrapper's constructor, which hands it and the class SORT to the generic base
 * class. The Imp's one piece of behaviour is the session factory method that the base Imp calls,
 * so the kind of session created is chosen here.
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
 * The class {@link AnStandbyMasterStatusSessionEstablishment} is a
 * {@link CsObjectStatusSessionEstablishment} for
 * {@link AnStandbyMasterStatusSession}.
 */
public final class AnStandbyMasterStatusSessionEstablishment
    extends CsObjectStatusSessionEstablishment<AnStandbyMasterStatusSession> {

  /**
   * The {@link PbRcObjectSort} {@link #SORT} of the class
   * {@link AnStandbyMasterStatusSessionEstablishment}.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnStandbyMasterStatusSessionEstablishment.class);


  /**
   * Arguments go straight to the Imp constructor and from there to the base Imp; no checks are
   * done at this level.
   */
  public static AnStandbyMasterStatusSessionEstablishment newInstance(XzwoProduct product,
    XzwoSystemSession session, CsObjectRecordName objectName, TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(product, session, objectName, anchorFactory);
    try {
      return new AnStandbyMasterStatusSessionEstablishment(imp);
    } finally {
      // Runs whether construction succeeds or throws, so the factory always gives up its local
      // reference to imp and leaves the wrapper as the only holder of it.
      References.cleanup(imp);
    }
  }

  private AnStandbyMasterStatusSessionEstablishment(Imp imp) {
    super(SORT, imp);
  }

  /**
   * The class {@link AnStandbyMasterStatusSessionEstablishment.Imp} is the
   * implementation of {@link AnStandbyMasterStatusSessionEstablishment}.
   */
  private static final class Imp
      extends CsObjectStatusSessionEstablishment.Imp<AnStandbyMasterStatusSession> {

    /**
     * The {@link PbRcObjectSort} {@link #SORT} of the class
     * {@link AnStandbyMasterStatusSessionEstablishment.Imp}.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);


    private Imp(XzwoProduct product, XzwoSystemSession session, CsObjectRecordName objectName,
      TraceAnchorFactory anchorFactory) {
      // Passes the outer class rather than Imp.class, along with the Imp's own SORT.
      super(SORT, AnStandbyMasterStatusSessionEstablishment.class, product, session, objectName,
        anchorFactory);
    }

    /**
     * Forwards every argument unchanged, including the notify queue, so each created session is an
     * AnStandbyMasterStatusSession.
     */
    @Override
    protected AnStandbyMasterStatusSession newCsObjectStatusSession(XzwoProduct product,
      XzwoSystemSession session, PbIdentifier identifier, CsObjectRecordName objectName,
      PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue,
      TraceAnchorFactory anchorFactory) {
      return AnStandbyMasterStatusSession.newInstance(product, session, identifier, objectName,
        objectStatusNotifyQueue, anchorFactory);
    }

  }

}
