/*
 * Extends the data-synchronization template so that its Imp also follows which backend is
 * currently selected. The Imp retains the BackendSelectionService and the backend selected at
 * construction. Each preparation run re-registers the task with the selection service and, when
 * the selection has changed, detaches the subclass's backend listener before adopting the new
 * backend, then attaches the listener again. Release preparation detaches both listeners, and
 * release drops both retained references.
 */
package de.galberex.anfe.rpc_data_synchronization;

import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

public abstract class
    RpcBackendDataSychronizationEventServiceTemplate<TYPE>
    extends RpcDataSychronizationEventServiceTemplate<TYPE>
{
    //// constructors //////////////////////////////////////////////////////////////////////////////

    protected
    RpcBackendDataSychronizationEventServiceTemplate(ReferenceCountedObjectSort sort, Imp<TYPE> imp)
    {
        super(sort, imp);
    }

    private Imp<TYPE> imp()
    {
        // Narrows the inherited imp to this template's Imp type; the constructor accepts only that
        // type, so the cast matches.
        return (Imp<TYPE>) imp;
    }

    //// nested classes ////////////////////////////////////////////////////////////////////////////

    protected static abstract class Imp<TYPE>
        extends RpcDataSychronizationEventServiceTemplate.Imp<TYPE>
    {
        //// variables /////////////////////////////////////////////////////////////////////////////

        protected final BackendSelectionService fixBackendSelectionService;

        protected Backend<?, ?> intBackend;

        //// constructors //////////////////////////////////////////////////////////////////////////

        public
        Imp(ReferenceCountedObjectSort sort, Class<?> clazz, RpcEventName updateEvent,
            RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler userDataUpdatedSignaler,
            BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory)
        {
            super(sort, clazz, updateEvent, eventTransferSession, userDataUpdatedSignaler,
                  anchorFactory);

            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

            this.fixBackendSelectionService = References.retain(backendSelectionService);

            // Backend selected at construction, kept until a preparation run sees a different one.
            this.intBackend = fixBackendSelectionService.getBackend();
        }

        //// methods ///////////////////////////////////////////////////////////////////////////////

        protected abstract void addBackendDataUpdatedSignalableImpl();

        /**
         * Subclasses attach and detach their listener on intBackend; runPreparationImpl calls
         * remove before intBackend changes, so at that point it still refers to the backend the
         * listener was added to.
         */
        protected abstract void removeBackendDataUpdatedSignalableImpl();

        @Override
        protected final void runPreparationImpl()
        {
            super.runPreparationImpl();

            fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

            Backend<?, ?> newBackend = fixBackendSelectionService.getBackend();

            try
            {
                if (!newBackend.equals(intBackend))
                {
                    // Removal must happen before the swap so that it acts on the old backend.
                    removeBackendDataUpdatedSignalableImpl();

                    intBackend = References.copy(intBackend, newBackend);
                }
            }
            finally
            {
                // Releases the local reference obtained from getBackend whether or not it was
                // adopted, also when the remove call throws.
                References.cleanup(newBackend);
            }

            // Called on every preparation run, also when the backend did not change.
            addBackendDataUpdatedSignalableImpl();
        }

        @Override
        protected void onReleasePreparationImpl()
        {
            // Teardown runs in reverse of preparation, and it finishes before the superclass tears
            // down its own part.
            fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());

            removeBackendDataUpdatedSignalableImpl();

            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl()
        {
            // Drops the references retained in the constructor or adopted in runPreparationImpl.
            References.cleanup(fixBackendSelectionService);

            References.cleanup(intBackend);

            super.onReleaseImpl();
        }
    }
}
