/*
 * Implements a receive stream that never carries data: it reports a known total size of zero, is
 * never receive ready, hands back an empty buffer on every receive, never has an error, and is at
 * its end from construction on. Every public method first takes the inherited monitor and runs
 * checkReleased, so any call after release goes through that check before anything else. Only the
 * end signal keeps listeners; ready and error listeners are accepted and dropped because those
 * states never change. Release cleans up the trace stream.
 */
package de.galberex.ipcx;

import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class IpcxEmptyReceiveStream extends BaseReferenceCountedObject implements IpcxReceiveStream {
   public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEmptyReceiveStream.class);

   /**
    * Shared by getTotalSize and getTotalReceived, so both report 0 and total received always
    * equals the reported total size.
    */
   private static final PbOptional<PbLongUnsigned> TOTAL_SIZE =
         PbOptional.of(PbLongUnsigned.valueOf(0L));

   public static IpcxEmptyReceiveStream newInstance() {
      return new IpcxEmptyReceiveStream();
   }

   /**
    * Trace stream of this instance; completeAnchor anchors it and onRelease cleans it up.
    */
   private final TraceStream isTrs;

   private final Signal extEndSignal;

   private IpcxEmptyReceiveStream() {
      super(SORT);
      this.isTrs = Trace.newStream(IpcxEmptyReceiveStream.class);
      this.extEndSignal = Signal.newInstance();
      // Asserted before the instance is handed out and never cleared in this class, so isEnd is
      // true from the first call.
      this.extEndSignal.setAsserted();
   }

   @Override
   public void completeAnchor(final TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {
         checkReleased();

         anchorFactory.createAndComplete(this.isTrs);
      }
   }

   @Override
   public PbOptional<PbLongUnsigned> getTotalSize() {
      synchronized (isMonitor) {
         checkReleased();

         return TOTAL_SIZE;
      }
   }

   @Override
   public boolean isReceiveReady() {
      synchronized (isMonitor) {
         checkReleased();

         // No data ever arrives, so readiness is constantly false.
         return false;
      }
   }

   @Override
   public void addReceiveReadyAlertable(final Alertable alertable) {
      // Readiness never changes, so the alertable is not stored and no reference to it is kept;
      // only the released check runs.
      synchronized (isMonitor) {
         checkReleased();

         //
         // Nothing to do
         //
      }
   }

   @Override
   public void removeReceiveReadyAlertable(final Alertable alertable) {
      synchronized (isMonitor) {
         checkReleased();

         //
         // Nothing to do
         //
      }
   }

   @Override
   public int availableBytes() {
      synchronized (isMonitor) {
         checkReleased();

         return 0;
      }
   }

   @Override
   public PbBuffer receive() {
      synchronized (isMonitor) {
         checkReleased();

         // Returns the shared empty buffer on each call.
         return PbBuffer.getEmptyInstance();
      }
   }

   @Override
   public PbBuffer receive(final int maxBytesCount) {
      synchronized (isMonitor) {
         checkReleased();

         // maxBytesCount is ignored and not range checked, since an empty buffer fits any limit.
         return PbBuffer.getEmptyInstance();
      }
   }

   @Override
   public PbLongUnsigned getTotalReceived() {
      synchronized (isMonitor) {
         checkReleased();

         return TOTAL_SIZE.get();
      }
   }

   @Override
   public PbOptional<PbException> getError() {
      synchronized (isMonitor) {
         checkReleased();

         // No error can occur, so this is always empty and error signalables below are never
         // stored.
         return PbOptional.empty();
      }
   }

   @Override
   public void addErrorSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
         checkReleased();

         //
         // Nothing to do
         //
      }
   }

   @Override
   public void removeErrorSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
         checkReleased();

         //
         // Nothing to do
         //
      }
   }

   @Override
   public boolean isEnd() {
      synchronized (isMonitor) {
         checkReleased();

         return this.extEndSignal.isAsserted();
      }
   }

   @Override
   public void addEndSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
         checkReleased();

         // End signalables go to the signal, which is already asserted.
         this.extEndSignal.addSignalable(signalable);
      }
   }

   @Override
   public void removeEndSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
         checkReleased();

         this.extEndSignal.removeSignalable(signalable);
      }
   }

   //
   // PbRcObject
   //

   @Override
   protected void onRelease() {
      // Only the trace stream needs cleanup; the signal is not cleaned up here.
      References.cleanup(this.isTrs);
   }
}
