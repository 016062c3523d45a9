package de.galberex.ipcx;

import de.galberex.pb.PbAlertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * A receive stream that never delivers data: it is ended from construction, reports zero bytes and
 * never reports an error.
 */
public final class IpcxEmptyReceiveStream extends PbRcBaseObject implements IpcxReceiveStream {
   public static final PbRcObjectSort SORT =
         PbRcObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEmptyReceiveStream.class);

   /**
    * Shared by getTotalSize and getTotalReceived, so both always report zero.
    */
   private static final PbOptional<PbLongUnsigned> TOTAL_SIZE =
         PbOptional.of(PbLongUnsigned.valueOf(0L));

   public static IpcxEmptyReceiveStream newInstance() {
      return new IpcxEmptyReceiveStream();
   }

   private final TraceStream isTrs;

   private final PbSignal extEndSignal;

   private IpcxEmptyReceiveStream() {
      super(SORT);
      this.isTrs = Trace.newStream(IpcxEmptyReceiveStream.class);
      this.extEndSignal = PbSignal.newInstance();
      // Asserted once here and never cleared, so isEnd is always true and end signalables see the
      // end already reached.
      this.extEndSignal.setAsserted();
   }

   @Override
   public void completeAnchor(final TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {
         // Even this constant stream rejects use after release, like the other methods here.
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

         // Never ready, so receive-ready alertables would never be triggered and are not stored.
         return false;
      }
   }

   @Override
   public void addReceiveReadyAlertable(final PbAlertable alertable) {
      synchronized (isMonitor) {
         checkReleased();

         //
         // Nothing to do
         //
      }
   }

   @Override
   public void removeReceiveReadyAlertable(final PbAlertable alertable) {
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

         // Both receive variants return the shared empty buffer; maxBytesCount is ignored.
         return PbBuffer.getEmptyInstance();
      }
   }

   @Override
   public PbBuffer receive(final int maxBytesCount) {
      synchronized (isMonitor) {
         checkReleased();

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

         return PbOptional.empty();
      }
   }

   @Override
   public void addErrorSignalable(final PbSignalable signalable) {
      synchronized (isMonitor) {
         checkReleased();

         //
         // Nothing to do
         //
      }
   }

   @Override
   public void removeErrorSignalable(final PbSignalable signalable) {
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
   public void addEndSignalable(final PbSignalable signalable) {
      synchronized (isMonitor) {
         checkReleased();

         // Registration goes to the already asserted signal, so a caller waiting for end does not
         // block on this stream.
         this.extEndSignal.addSignalable(signalable);
      }
   }

   @Override
   public void removeEndSignalable(final PbSignalable signalable) {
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
      // The trace stream created in the constructor is the only owned reference to give up here.
      PbRcReferences.cleanup(this.isTrs);
   }
}
