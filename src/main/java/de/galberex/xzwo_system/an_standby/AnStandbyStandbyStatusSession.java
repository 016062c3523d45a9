/*
 * Specializes the generic object-status session for standby status reporters by supplying the
 * concrete conversions the base session needs. The public wrapper delegates to a private Imp,
 * which turns a CsStatus into an AnStandbyStandbyStatusReporterStatus and back. Imp also pairs
 * such a status with a system identifier, and takes the status back out of that pair. Instances
 * are built only through newInstance, which creates the Imp, hands it to the wrapper, then calls
 * References.cleanup on it.
 */
package de.galberex.xzwo_system.an_standby;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItemMissingException;
import de.galberex.ipc.IpcClientNotify;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIdentifier;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.an_standby.standby.AnStandbyStandby;
import de.galberex.xzwo.an_standby.standby.AnStandbyStandbyStatusReporterStatus;
import de.galberex.xzwo.an_standby.standby.AnStandbyStandbyStatusReporterStatusSystemData;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.cs.CsObjectStatusSession;

public final class AnStandbyStandbyStatusSession
        extends CsObjectStatusSession<AnStandbyStandbyStatusReporterStatus, AnStandbyStandbyStatusReporterStatusSystemData>
{
    /**
     * Reference-counting sort for the public wrapper type, registered under the xzwo system
     * module. Imp keeps a separate SORT of its own, so the two layers are told apart.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            XzwoSystemModule.INSTANCE,
            AnStandbyStandbyStatusSession.class
    );
    
    public static AnStandbyStandbyStatusSession newInstance(
            XzwoProduct product,
            XzwoSystemSession session,
            PbIdentifier identifier,
            CsObjectRecordName objectName,
            PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue,
            TraceAnchorFactory anchorFactory
    )
    {
        // References.cleanup runs in the finally block, so imp gets that call both when the
        // wrapper is returned and when its constructor throws.
        Imp imp = new Imp(product, session, identifier, objectName, objectStatusNotifyQueue, anchorFactory);
        try {
            return new AnStandbyStandbyStatusSession(imp);
        } finally {
            References.cleanup(imp);
        }
    }
    
    /**
     * Private, so newInstance is the only way to build the wrapper, and the Imp it gets always
     * comes from that method.
     */
    private AnStandbyStandbyStatusSession(Imp imp)
    {
        super(SORT, imp);
    }
    
    /**
     * The base class drives the session logic and calls back into these four overrides whenever it
     * needs a standby-specific conversion.
     */
    private static final class Imp
            extends CsObjectStatusSession.Imp<AnStandbyStandbyStatusReporterStatus, AnStandbyStandbyStatusReporterStatusSystemData>
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                XzwoSystemModule.INSTANCE,
                Imp.class
        );
        
        private Imp(
                XzwoProduct product,
                XzwoSystemSession session,
                PbIdentifier identifier,
                CsObjectRecordName objectName,
                PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue,
                TraceAnchorFactory anchorFactory
        )
        {
            // Passes AnStandbyStandby.SORT as the object sort and the wrapper class as the owner
            // type, next to the caller's product, session, identifier, object name, notify queue
            // and anchor factory.
            super(
                    SORT,
                    AnStandbyStandbyStatusSession.class,
                    product,
                    session,
                    identifier,
                    objectName,
                    AnStandbyStandby.SORT,
                    objectStatusNotifyQueue,
                    anchorFactory
            );
        }
        
        /**
         * Rebuilds a typed status from its generic CsStatus form. If an expected item is absent,
         * the CsStatusItemMissingException from restoreFromCsStatus reaches the caller unchanged.
         */
        @Override
        protected AnStandbyStandbyStatusReporterStatus restoreObjectStatus(CsStatus status)
                throws CsStatusItemMissingException
        {
            return AnStandbyStandbyStatusReporterStatus.restoreFromCsStatus(status);
        }
        
        /**
         * The inverse of restoreObjectStatus: it turns a typed status back into the generic
         * CsStatus form the base class stores.
         */
        @Override
        protected CsStatus storeObjectStatus(AnStandbyStandbyStatusReporterStatus objectStatus)
        {
            return objectStatus.storeToCsStatus();
        }
        
        /**
         * Pairs a status with the identifier of the system it belongs to, so status data from
         * different systems stays distinct.
         */
        @Override
        protected AnStandbyStandbyStatusReporterStatusSystemData wrap(
                PbIdentifier systemIdentifier,
                AnStandbyStandbyStatusReporterStatus objectStatus
        )
        {
            return AnStandbyStandbyStatusReporterStatusSystemData.newInstance(systemIdentifier, objectStatus);
        }
        
        /**
         * Returns only the status part through getData, so the system identifier given to wrap is
         * dropped here.
         */
        @Override
        protected AnStandbyStandbyStatusReporterStatus unwrap(
                AnStandbyStandbyStatusReporterStatusSystemData objectStatusSystemData
        )
        {
            return objectStatusSystemData.getData();
        }
    }
}
