/*
 * Specializes the generic object-status session establishment so that it produces
 * AnStandbyStandbyStatusSession instances. It is created from a product, session, object name and
 * anchor factory. The identifier and notify queue that a session also needs arrive only later, as
 * arguments to the factory override in Imp. Like the session class, a public wrapper delegates to
 * a private Imp and is built through newInstance.
 */
package de.galberex.xzwo_system.an_standby;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipc.IpcClientNotify;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIdentifier;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.cs.CsObjectStatusSessionEstablishment;

public final class AnStandbyStandbyStatusSessionEstablishment
        extends CsObjectStatusSessionEstablishment<AnStandbyStandbyStatusSession>
{
    /**
     * Reference-counting sort for the wrapper type, kept separate from the one for Imp below.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            XzwoSystemModule.INSTANCE,
            AnStandbyStandbyStatusSessionEstablishment.class
    );
    
    public static AnStandbyStandbyStatusSessionEstablishment newInstance(
            XzwoProduct product,
            XzwoSystemSession session,
            CsObjectRecordName objectName,
            TraceAnchorFactory anchorFactory
    )
    {
        // The finally block calls References.cleanup on imp whether or not the wrapper constructor
        // throws.
        Imp imp = new Imp(product, session, objectName, anchorFactory);
        try {
            return new AnStandbyStandbyStatusSessionEstablishment(imp);
        } finally {
            References.cleanup(imp);
        }
    }
    
    private AnStandbyStandbyStatusSessionEstablishment(Imp imp)
    {
        super(SORT, imp);
    }
    
    private static final class Imp
            extends CsObjectStatusSessionEstablishment.Imp<AnStandbyStandbyStatusSession>
            
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                XzwoSystemModule.INSTANCE,
                Imp.class
        );
        
        private Imp(
                XzwoProduct product,
                XzwoSystemSession session,
                CsObjectRecordName objectName,
                TraceAnchorFactory anchorFactory
        )
        {
            // Passes the wrapper class as the owner type, along with the four creation arguments,
            // to the generic establishment.
            super(SORT, AnStandbyStandbyStatusSessionEstablishment.class, product, session, objectName, anchorFactory);
        }
        
        /**
         * Factory hook for the base establishment. It forwards all six arguments unchanged to
         * AnStandbyStandbyStatusSession.newInstance, so each session built this way gets the same
         * product, session, object name and anchor factory this establishment received.
         */
        @Override
        protected AnStandbyStandbyStatusSession newCsObjectStatusSession(
                XzwoProduct product,
                XzwoSystemSession session,
                PbIdentifier identifier,
                CsObjectRecordName objectName,
                PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue,
                TraceAnchorFactory anchorFactory
        )
        {
            return AnStandbyStandbyStatusSession.newInstance(
                    product,
                    session,
                    identifier,
                    objectName,
                    objectStatusNotifyQueue,
                    anchorFactory
            );
        }
    }
}
