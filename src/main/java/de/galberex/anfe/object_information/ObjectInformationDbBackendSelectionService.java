/*
 * Offers the object information database of a backend as one reference-counted service. Its work
 * is delegated to a BackendDataService that is built with the given backends and backend selection
 * services and an adapter reading each backend's objectInformationDbService. Each public method
 * locks the inherited monitor and calls checkReleased before it touches the delegate.
 */
package de.galberex.anfe.object_information;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class ObjectInformationDbBackendSelectionService extends BaseReferenceCountedObject {

   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ObjectInformationDbBackendSelectionService.class);

   public static ObjectInformationDbBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
      return new ObjectInformationDbBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
   }

   private ObjectInformationDbBackendSelectionService(final BackendsService backendsService, final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
      super(SORT);
      // The delegate is created once here and is the only resource this object owns. onRelease
      // hands it to cleanup.
      fixDataService = BackendDataService.newInstance(ObjectInformationDbBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
   }

   /**
    * Lets the trace anchor factory reach the delegate after construction, under the same lock as
    * the other methods.
    */
   public void completeAnchor(final TraceAnchorFactory anchorFactory) {

      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {

         checkReleased();

         fixDataService.completeAnchor(anchorFactory);
      }
   }

   /**
    * Reads the delegate's current value under the lock, so the read is ordered against the
    * signalable registrations made through this object.
    */
   public PbOptional<ObjectInformationDbWithLoadInformation> getObjectInformationDb() {
      synchronized (isMonitor) {
         checkReleased();
         return fixDataService.getValue();
      }
   }

   /**
    * The signalable is handed to the delegate, which decides when it is signalled about database
    * updates.
    */
   public void addObjectInformationDbUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
         checkReleased();
         fixDataService.addValueUpdatedSignalable(signalable);
      }
   }

   public void removeObjectInformationDbUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
         checkReleased();
         fixDataService.removeValueUpdatedSignalable(signalable);
      }
   }

   /**
    * Maps the delegate's generic per-backend operations (subscribe, unsubscribe and read) onto the
    * backend's objectInformationDbService.
    */
   private final class AdapterImpl implements BackendDataService.Adapter<ObjectInformationDbWithLoadInformation> {

      @Override
      public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

         PbArguments.checkNotNull(backend, "backend");

         backend.objectInformationDbService().addValueUpdatedSignalable(signalable);
      }

      @Override
      public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

         PbArguments.checkNotNull(backend, "backend");

         backend.objectInformationDbService().removeValueUpdatedSignalable(signalable);
      }

      @Override
      public PbOptional<ObjectInformationDbWithLoadInformation> getData(final Backend<?, ?> backend) {

         PbArguments.checkNotNull(backend, "backend");

         // Wraps the backend's current value with PbOptional.of, so the result is present for
         // every backend.
         return PbOptional.of(backend.objectInformationDbService().getValue());
      }
   }

   @Override
   protected void onRelease() {

      // Hands the delegate to References.cleanup when this service itself is released.
      References.cleanup(fixDataService);
   }

   private final BackendDataService<ObjectInformationDbWithLoadInformation> fixDataService;
}
