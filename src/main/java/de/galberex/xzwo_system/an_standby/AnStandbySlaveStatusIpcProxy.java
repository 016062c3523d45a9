package de.galberex.xzwo_system.an_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveStatusReporterStatusSystemData;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.cs.CsObjectStatusIpcProxy;

/**
 * The class {@link AnStandbySlaveStatusIpcProxy} is a
 * {@link CsObjectStatusIpcProxy} for {@link AnStandbySlave}.
 */
public final class AnStandbySlaveStatusIpcProxy
    extends CsObjectStatusIpcProxy<AnStandbySlaveStatusSessionEstablishment, AnStandbySlaveStatusSession,
        AnStandbySlaveStatusReporterStatusSystemData> {

  /**
   * The {@link PbRcObjectSort} {@link #SORT} of the class
   * {@link AnStandbySlaveStatusIpcProxy}.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnStandbySlaveStatusIpcProxy.class);


  /**
   * Returns a newly created {@link AnStandbySlaveStatusIpcProxy}.
   * 
   * @param product The {@link XzwoProduct} of the
   *          {@link AnStandbySlaveStatusIpcProxy}. Must not be {@code null}.
   * @param sessionEstablisher The {@link XzwoSystemSessionEstablisher} of the
   *          {@link AnStandbySlaveStatusIpcProxy}. Must not be {@code null}.
   * @param objectName The {@link CsObjectRecordName} of the
   *          {@link AnStandbySlaveStatusIpcProxy}. Must not be {@code null}.
   * @param anchorFactory The {@link TraceAnchorFactory} of the
   *          {@link AnStandbySlaveStatusIpcProxy}. Must not be {@code null}.
   * @return The newly created {@link AnStandbySlaveStatusIpcProxy}.
   */
  public static AnStandbySlaveStatusIpcProxy newInstance(XzwoProduct product,
    XzwoSystemSessionEstablisher sessionEstablisher, CsObjectRecordName objectName,
    TraceAnchorFactory anchorFactory) {
    // The wrapper takes its own reference to the implementation, and the creator's reference is
    // released on both the success and the failure path.
    Imp imp = new Imp(product, sessionEstablisher, objectName, anchorFactory);
    try {
      return new AnStandbySlaveStatusIpcProxy(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private AnStandbySlaveStatusIpcProxy(Imp imp) {
    super(SORT, imp);
  }

  /**
   * The class {@link AnStandbySlaveStatusIpcProxy.Imp} is the implementation of
   * {@link AnStandbySlaveStatusIpcProxy}.
   */
  private static final class Imp
      extends CsObjectStatusIpcProxy.Imp<AnStandbySlaveStatusSessionEstablishment, AnStandbySlaveStatusSession,
          AnStandbySlaveStatusReporterStatusSystemData> {

    /**
     * The {@link PbRcObjectSort} {@link #SORT} of the class
     * {@link AnStandbySlaveStatusIpcProxy.Imp}.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);


    private Imp(XzwoProduct product, XzwoSystemSessionEstablisher sessionEstablisher,
      CsObjectRecordName objectName, TraceAnchorFactory anchorFactory) {
      super(SORT, AnStandbySlaveStatusIpcProxy.class, product, sessionEstablisher, objectName, anchorFactory);
    }

    /**
     * Factory hook that builds a slave-specific session establishment each time the base proxy
     * needs a session.
     */
    @Override
    protected AnStandbySlaveStatusSessionEstablishment newSessionEstablishment(XzwoProduct product,
      XzwoSystemSession session, CsObjectRecordName objectName, TraceAnchorFactory anchorFactory) {
      return AnStandbySlaveStatusSessionEstablishment.newInstance(product, session, objectName, anchorFactory);
    }

    /**
     * Converts one status value to the store form the base proxy keeps. A null status is rejected.
     */
    @Override
    protected PbStore storeObjectStatus(AnStandbySlaveStatusReporterStatusSystemData objectStatus) {
      PbArguments.checkNotNull(objectStatus, "objectStatus");
      return objectStatus.store();
    }

  }

}
