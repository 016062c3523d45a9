/*
 * Streams one or more trace files from a chosen backend target into an IPC buffer queue. A single
 * file goes out as raw bytes; two or more are packed into a zip archive. The public wrapper takes
 * the monitor, checks that it has not been released and forwards each call to the inner Imp, which
 * does the work as a scheduled task. Each task run resumes a files coroutine that walks the
 * directory entries in order; for each entry it steps a file coroutine that opens a read client,
 * copies its buffers into a shared output buffer of about 1 MiB and offers that buffer whenever
 * the queue can take it. The leading bytes are also decoded to build a download filename,
 * announced through a signal, while end, error and the stored exception report how the run
 * finished.
 */
package de.galberex.anfe.web_backend.anfe_ipcx;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcOptions;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamReadJnaClient;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamReadJnaOptions;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingTarget;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.pb.PbBuffer;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trio.TrioFlag;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Callers poll the filename, end, error and exception state or register signalables on the three
 * signals; the progress and the state all live in Imp.
 */
public class IpcxTraceDownloadService extends SyncHaltTaskTemplate
{
   /**
    * Sort for the wrapper object; Imp declares its own sort for the inner object.
    */
   private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnfeModule.INSTANCE, IpcxTraceDownloadService.class );

   public static IpcxTraceDownloadService newInstance( final IpcxBufferQueue bufferQueue,
                                                       final AnfeIpcxTracingTarget target,
                                                       final ResDirectoryEntryMap traceFiles,
                                                       final Backend<?, ?> backend,
                                                       final TraceAnchorFactory anchorFactory )
   {
      // The Imp exists before the service so it can be handed to the template; the finally block
      // gives back this method's own reference on both the normal and the throwing path.
      final var imp = new Imp( bufferQueue, target, traceFiles, backend, anchorFactory );
      try
      {
         return new IpcxTraceDownloadService( imp );
      } finally
      {
         References.cleanup( imp );
      }
   }

   protected IpcxTraceDownloadService( final Imp imp )
   {
      super( SORT, imp );
   }

   /**
    * Stays empty until the header of the read data has been decoded or the fallback name "trace"
    * has been chosen.
    */
   public PbOptional<String> getFilename()
   {
      // Every public method repeats this pattern: take isMonitor, run checkReleased, then forward
      // to the Imp method of the same name.
      synchronized ( isMonitor )
      {
         checkReleased();
         return imp().getFilename();
      }
   }

   /**
    * The filename signal is asserted once, when extFilename is first set, so a signalable added
    * afterwards should check getFilename directly.
    */
   public void addFilenameReadySignalable( final Signalable signalable )
   {
      synchronized ( isMonitor )
      {
         checkReleased();
         imp().addFilenameReadySignalable( signalable );
      }
   }

   public void removeFilenameReadySignalable( final Signalable signalable )
   {
      synchronized ( isMonitor )
      {
         checkReleased();
         imp().removeFilenameReadySignalable( signalable );
      }
   }

   /**
    * Empty unless the run ended in failure; it is filled in runImpl together with the error
    * signal.
    */
   public PbOptional<PbException> getException()
   {
      synchronized ( isMonitor )
      {
         checkReleased();
         return imp().getException();
      }
   }

   /**
    * True once runImpl has finished on either path, success or failure; isError tells the two
    * apart.
    */
   public boolean isEnd()
   {
      synchronized ( isMonitor )
      {
         checkReleased();
         return imp().isEnd();
      }
   }

   public void addEndSignalable( final Signalable signalable )
   {
      synchronized ( isMonitor )
      {
         checkReleased();
         imp().addEndSignalable( signalable );
      }
   }

   public void removeEndSignalable( final Signalable signalable )
   {
      synchronized ( isMonitor )
      {
         checkReleased();
         imp().removeEndSignalable( signalable );
      }
   }

   /**
    * Only meaningful together with isEnd; the error signal is asserted just before the end signal.
    */
   public boolean isError()
   {
      synchronized ( isMonitor )
      {
         checkReleased();
         return imp().isError();
      }
   }

   public void addErrorSignalable( final Signalable signalable )
   {
      synchronized ( isMonitor )
      {
         checkReleased();
         imp().addErrorSignalable( signalable );
      }
   }

   public void removeErrorSignalable( final Signalable signalable )
   {
      synchronized ( isMonitor )
      {
         checkReleased();
         imp().removeErrorSignalable( signalable );
      }
   }

   /**
    * The only constructor takes an Imp and passes it to the template, which is what this cast
    * relies on.
    */
   private Imp imp()
   {
      return (Imp)imp;
   }

   /**
    * Holds the queue, the target, the entries and the backend, plus the output and filename
    * buffers shared by both coroutines. Its task runs the coroutines whenever it is scheduled or
    * alerted.
    */
   private static class Imp extends SyncHaltTaskTemplate.Imp
   {
      private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnfeModule.INSTANCE, IpcxTraceDownloadService.Imp.class );

      /**
       * Soft limit of 1,048,576 bytes: the read loop stops once the buffer exceeds it, so one read
       * buffer may push it past the limit before the next offer.
       */
      private static final int MAXIMUM_OUTPUT_BUFFER_SIZE = 1_024 * 1_024;

      /**
       * The minimum of two equal values, so 1,048,576 bytes; it bounds how many leading bytes are
       * kept for header decoding.
       */
      private static final int FILENAME_BUFFER_MAX_SIZE = Math.min( MAXIMUM_OUTPUT_BUFFER_SIZE, 1_024 * 1_024 );

      private final IpcxBufferQueue fixBufferQueue;

      private final AnfeIpcxTracingTarget fixTarget;

      private final ResDirectoryEntryMap fixTraceFiles;

      private final Backend<?, ?> fixBackend;

      /**
       * Non-null only for two or more entries. For example, three entries give a zip, while one
       * entry, or none, streams the raw bytes.
       */
      private final ZipOutputStream fixZipStream;

      /**
       * Bytes waiting to be offered, appended directly in raw mode or through IntOutputStream in
       * zip mode. It is cleared after every offer.
       */
      private final PbBuffer.Builder intOutputBuffer = PbBuffer.Builder.newInstance();

      /**
       * Created on the first run and kept across runs so that each task run resumes where the last
       * one returned.
       */
      private ProcessFilesCoroutine intProcessTraceFilesCoroutine;

      /**
       * Collects the leading read bytes, across files, until a filename is known or the size limit
       * is reached.
       */
      private PbBuffer.Builder filenameBufferBuilder = PbBuffer.Builder.newInstance();

      private PbOptional<String> extFilename = PbOptional.empty();

      private final Signal extFilenameReadySignal = Signal.newInstance();

      private final Signal extEndSignal = Signal.newInstance();

      private final Signal extErrorSignal = Signal.newInstance();

      private PbOptional<PbException> extError = PbOptional.empty();

      protected Imp( final IpcxBufferQueue bufferQueue,
                     final AnfeIpcxTracingTarget target,
                     final ResDirectoryEntryMap traceFiles,
                     final Backend<?, ?> backend,
                     final TraceAnchorFactory anchorFactory )
      {
         super( SORT, IpcxTraceDownloadService.class, anchorFactory );
         fixBufferQueue = bufferQueue;
         fixTarget = target;
         fixTraceFiles = traceFiles;
         // The backend is retained here and given back in onReleaseImpl.
         fixBackend = References.retain( backend );

         // The zip stream writes into the same intOutputBuffer that raw mode fills, so the offer
         // code below does not depend on the mode.
         fixZipStream = traceFiles.size() > 1 ? new ZipOutputStream( new IntOutputStream() ) : null;
      }

      // Externe Schnittstelle

      public PbOptional<String> getFilename()
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            return extFilename;
         }
      }

      public void addFilenameReadySignalable( final Signalable signalable )
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            extFilenameReadySignal.addSignalable( signalable );
         }
      }

      public void removeFilenameReadySignalable( final Signalable signalable )
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            extFilenameReadySignal.removeSignalable( signalable );
         }
      }

      public PbOptional<PbException> getException()
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            return extError;
         }
      }

      public boolean isEnd()
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            // Reflects the signal's state, asserted only at the end of runImpl.
            return extEndSignal.isAsserted();
         }
      }

      public void addEndSignalable( final Signalable signalable )
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            extEndSignal.addSignalable( signalable );
         }
      }

      public void removeEndSignalable( final Signalable signalable )
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            extEndSignal.removeSignalable( signalable );
         }
      }

      public boolean isError()
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            return extErrorSignal.isAsserted();
         }
      }

      public void addErrorSignalable( final Signalable signalable )
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            extErrorSignal.addSignalable( signalable );
         }
      }

      public void removeErrorSignalable( final Signalable signalable )
      {
         synchronized ( isMonitor )
         {
            checkReleased();
            extErrorSignal.removeSignalable( signalable );
         }
      }

      // interne Schnittstelle

      @Override
      protected void startImpl()
      {
         // Starting only schedules the task; all processing happens in runImpl.
         isTask.schedule();
      }

      @Override
      protected void runImpl()
      {
         // Bearbeitung starten

         if ( intProcessTraceFilesCoroutine == null )
         {
            // Lazily created so that later runs reuse the same coroutine and its iterator
            // position.
            intProcessTraceFilesCoroutine = new ProcessFilesCoroutine();
         }

         // The coroutine has not finished yet; a later signal, alert or schedule reruns runImpl
         // and resumes it.
         if ( !intProcessTraceFilesCoroutine.process() ) return;

         try
         {
            // getResult can throw PbHaltException when the coroutine was halted, which the catch
            // below turns into an error.
            final var downloadResult = intProcessTraceFilesCoroutine.getResult();
            if ( !downloadResult.isPresent() )
            {
               // A failed result carries its exception, which is stored for getException.
               extErrorSignal.setAsserted();
               extError = PbOptional.of( downloadResult.getException() );
            }
         }
         catch ( final PbHaltException e )
         {
            extErrorSignal.setAsserted();
            extError = PbOptional.of( e );
         }

         // Reached on both the success and the failure path, after any error state is set, so an
         // end observer already sees isError and getException.
         extEndSignal.setAsserted();
      }

      @Override
      protected void onReleaseImpl()
      {
         // A download halted before its last file was read (its queue no longer taken) gives back
         // the read client of that file; a finished file coroutine has already released it.
         if ( intProcessTraceFilesCoroutine != null && intProcessTraceFilesCoroutine.intCurrentFileCoroutine != null
              && !intProcessTraceFilesCoroutine.intCurrentFileCoroutine.isEnd() )
         {
            intProcessTraceFilesCoroutine.intCurrentFileCoroutine.releaseImpl();
         }
         // Gives back the backend retained in the constructor before the template's own release
         // runs.
         References.cleanup( fixBackend );
         super.onReleaseImpl();
      }

// Intern Definitionen

      private final class IntOutputStream extends OutputStream
      {
         /**
          * Sink for the zip stream: compressed data, entry headers and the central directory all
          * land in intOutputBuffer and leave through the normal offer path.
          */
         @Override
         public void write( final byte[] b ) throws IOException
         {
            intOutputBuffer.append( b );
         }

         @Override
         public void write( final byte[] b, final int off, final int len ) throws IOException
         {
            intOutputBuffer.append( b, off, len );
         }

         @Override
         public void write( final int b ) throws IOException
         {
            // The cast keeps the low 8 bits, as the OutputStream contract for write(int) requires.
            intOutputBuffer.append( (byte)b );
         }
      }

      /**
       * Walks the trace entries one at a time. For each entry it runs a ProcessFileCoroutine to
       * completion, then finishes the zip, flushes the remaining bytes and closes the queue. Any
       * file failure ends the whole download.
       */
      private final class ProcessFilesCoroutine extends PbNoExceptCoroutine<PbExpected<PbVoid>>
      {
         /**
          * Entries come in the map's own iteration order, which also sets the order inside the
          * zip.
          */
         private final Iterator<Map.Entry<ResNameComponent, ResDirectoryEntry>> intTraceFilesIterator;

         /**
          * Null between files; set when the next entry is taken and cleared once that file is
          * done.
          */
         private Map.Entry<ResNameComponent, ResDirectoryEntry> intCurrentEntry;

         /**
          * Stays non-null while a file is being read, which is what onReleaseImpl checks to
          * release a client it still holds.
          */
         private ProcessFileCoroutine intCurrentFileCoroutine;

         public ProcessFilesCoroutine()
         {
            super();
            intTraceFilesIterator = fixTraceFiles.entrySet().iterator();
         }

         protected void processImpl()
         {
            // Naechstes File holen

            if ( intCurrentEntry == null )
            {
               // All entries are done, or there were none at all.
               if ( !intTraceFilesIterator.hasNext() )
               {
                  // A zip is finished (rest of the last entry, central directory) and the bytes
                  // still buffered are offered before the queue is closed.
                  try
                  {
                     // Closing writes the rest of the last entry and the central directory into
                     // intOutputBuffer. A rerun after waiting on the queue closes it again, which
                     // does nothing on an already closed ZipOutputStream.
                     if ( fixZipStream != null ) fixZipStream.close();
                  }
                  catch ( final IOException e )
                  {
                     // A zip write failure ends the download as an internal server exception.
                     setResult( PbExpected.ofException( IpcxInternalServerException.newInstance( e ) ) );
                     return;
                  }
                  if ( intOutputBuffer.size() > 0 )
                  {
                     // The alertable is registered before canOffer is checked, so a queue that
                     // frees up right after the check still wakes the task.
                     fixBufferQueue.addCanOfferAlertable( isTask.asAlertable() );
                     // The task returns and retries when alerted; that run comes back through this
                     // branch with the zip already closed.
                     if ( !fixBufferQueue.canOffer() ) return;
                     fixBufferQueue.offer( intOutputBuffer.build() );
                     intOutputBuffer.clear();
                  }
                  // The queue is closed only after the final bytes were accepted; with zero
                  // entries it closes without anything being offered.
                  fixBufferQueue.close();
                  setResult( PbExpected.of( PbVoid.getInstance() ) );
                  return;
               }
               else
               {
                  // The key is the file's name component, used for tracing and to build the
                  // resource name.
                  intCurrentEntry = intTraceFilesIterator.next();

                  isTrs.appendFmt( getClass(), "processImpl", "Processing file %s ...", intCurrentEntry.getKey().toString() );
               }
            }

            // Datei bearbeiten

            if ( intCurrentFileCoroutine == null )
            {
               // The resource name is the trace directory's components plus the entry key, under
               // the TRACE root.
               final var componentsBuilder = ResNameUtils.getTraceDirectoryInstance().getComponents().newBuilder();
               componentsBuilder.add( intCurrentEntry.getKey() );
               intCurrentFileCoroutine = new ProcessFileCoroutine( ResName.newInstance( ResRoot.TRACE, componentsBuilder.build() ) );
            }

            // Returns until the file coroutine has set its result; its signals and alerts bring
            // the task back here.
            if ( !intCurrentFileCoroutine.process() ) return;

            try
            {
               final var fileResult = intCurrentFileCoroutine.getResult();

               if ( !fileResult.isPresent() )
               {
                  // A file failure is passed on unchanged, and the entries after it are never
                  // read.
                  setResult( PbExpected.ofException( fileResult.getException() ) );
                  return;
               }
            }
            catch ( final PbHaltException e )
            {
               // A halted file coroutine becomes an internal server exception for the whole
               // download.
               setResult( PbExpected.ofException( IpcxInternalServerException.newInstance( e ) ) );
               return;
            }

            // Nächste Datei

            intCurrentEntry = null;
            intCurrentFileCoroutine = null;

            // The task is scheduled explicitly because no signal is yet registered that would wake
            // it for the next entry.
            isTask.schedule();
         }
      }

      /**
       * Copies one file into the output buffer in four steps: it opens a read client for the
       * target, opens a zip entry in zip mode, reads buffers while the output buffer is under its
       * limit and offers them to the queue. It returns whenever it must wait for the client, for
       * data or for queue space.
       */
      private final class ProcessFileCoroutine extends PbNoExceptCoroutine<PbExpected<PbVoid>>
      {
         private final ResName fixFilename;

         /**
          * Future of the client being opened; it is kept for releaseImpl even after the client has
          * been taken from it.
          */
         private ReferenceCountedFutureResult<ResourceFileStreamReadClient, ? extends Exception> intOpenFileReadClientResult;

         private ResourceFileStreamReadClient intCurrentReadClient;

         public ProcessFileCoroutine( final ResName filename )
         {
            super();
            fixFilename = filename;
         }

         @Override
         protected boolean releaseImpl()
         {
            // Either reference may still be null if release happens before that step was reached.
            References.cleanupNullable( intOpenFileReadClientResult );
            References.cleanupNullable( intCurrentReadClient );
            return super.releaseImpl();
         }

         protected void processImpl()
         {
            // Client erzeugen

            if ( intCurrentReadClient == null )
            {
               // ReadClient erzeugen

               if ( intOpenFileReadClientResult == null )
               {
                  // The IPC targets all share these read options: the file's name, 2 and
                  // 1,048,576.
                  final ResourceFileStreamReadIpcOptions readOptions = ResourceFileStreamReadIpcOptions.newInstance( fixFilename,
                                                                                                                     PbIntPositive.valueOf( 2 ),
                                                                                                                     PbLongUnsigned.valueOf( 1048576L ) );

                  // Each backend target opens the client through its own backend accessor;
                  // FRONTEND goes through the JNA client instead.
                  switch ( fixTarget )
                  {
                     case ANYNODE:
                     {
                        intOpenFileReadClientResult = fixBackend.anynodeBackend().newFileStreamRead( readOptions, isTrs.parentAnchorFactory() );
                        break;
                     }
                     case ANYNODE_MONITOR:
                     {
                        intOpenFileReadClientResult = fixBackend.anynodemonBackend().newFileStreamRead( readOptions, isTrs.parentAnchorFactory() );
                        break;
                     }
                     case ANYNODE_ADMINISTRATION:
                     {
                        intOpenFileReadClientResult = fixBackend.anynodeadBackend().newFileStreamRead( readOptions, isTrs.parentAnchorFactory() );
                        break;
                     }
                     case FRONTEND:
                     {
                        // The JNA variant uses 512 * 1024 = 524,288 as its last option, with an
                        // unsigned int type instead of the long used for IPC.
                        final ResourceFileStreamReadJnaOptions jnaReadOptions = ResourceFileStreamReadJnaOptions.newInstance( fixFilename,
                                                                                                                              PbIntPositive.valueOf( 2 ),
                                                                                                                              PbIntUnsigned.valueOf( 512 * 1024 ) );

                        intOpenFileReadClientResult = ResourceFileStreamReadJnaClient.newInstance( jnaReadOptions, isTrs.parentAnchorFactory() );
                        break;
                     }
                     default:
                     {
                        // A target value without a case here fails at once instead of leaving the
                        // future null.
                        throw new UnimplementedEnumError( fixTarget );
                     }
                  }

                  // Completion of the future, whether success or failure, wakes the task so the
                  // isEnd check below can pass.
                  intOpenFileReadClientResult.addEndSignalable( isTask.asSignalable() );

                  // ZIP-Eintrag erzeugen

                  if ( fixZipStream != null )
                  {
                     try
                     {
                        // In zip mode the entry is named after the last name component, the trace
                        // file's own name.
                        final ResNameComponentList filenameParts = fixFilename.getComponents();

                        final String filenameStr;
                        if ( filenameParts.size() > 0 )
                        {
                           filenameStr = filenameParts.get( filenameParts.size() - 1 ).toString();
                        }
                        else
                        {
                           // Used only when the name has no components.
                           filenameStr = "trace.xztrace";
                        }

                        // Runs only once per file, because it sits in the block that runs while
                        // the future is still null.
                        fixZipStream.putNextEntry( new ZipEntry( filenameStr ) );
                     }
                     catch ( final IOException e )
                     {
                        isTrs.appendBufferNotable( getClass(), "stateOpenNextFile", "Error on writing zip file.", e, false );

                        setResult( PbExpected.ofException( IpcxInternalServerException.newInstance( e ) ) );
                        return;
                     }
                  }
               }

               // Lesevorgang ueberwachen

               if ( !intOpenFileReadClientResult.isEnd() ) return;

               // Reached only after isEnd, so get returns the client or throws the opening error
               // at once.
               try
               {
                  intCurrentReadClient = intOpenFileReadClientResult.get();
               }
               catch ( final Exception e )
               {
                  // An opening failure is traced and ends this file with an internal server
                  // exception.
                  isTrs.appendBufferNotable( getClass(), "processImpl", "Could not create stream read client.", e, false );
                  setResult( PbExpected.ofException( IpcxInternalServerException.newInstance( e ) ) );
                  return;
               }

               // Signale für Statusänderungen registrieren.

               intCurrentReadClient.addEndSignalable( isTask.asSignalable() );
               // Registered once, when the client is taken, so that both end of data and read
               // errors rerun the task.
               intCurrentReadClient.addErrorSignalable( isTask.asSignalable() );
            }

            // Fehler ? -> Ende

            if ( intCurrentReadClient.isError() )
            {
               // A read error is checked on every run before reading and ends the file without any
               // further offer.
               final var message = "Error on reading file.";
               isTrs.appendNotable( getClass(), "processImpl", message );
               setResult( PbExpected.ofException( IpcxInternalServerException.newInstance( message ) ) );
               return;
            }

            // Output-Puffer jetzt nicht überlaufen lassen

            if ( intOutputBuffer.size() <= MAXIMUM_OUTPUT_BUFFER_SIZE && !intCurrentReadClient.isAllDataRead() )
            {
               // Drains the buffers available now, until read returns empty or the output buffer
               // exceeds its limit.
               for ( PbOptional<PbBuffer> buffer = intCurrentReadClient.read(); buffer.isPresent(); buffer = intCurrentReadClient.read() )
               {
                  // Puffer für Dateinamen-Erkennung speichern.

                  if ( !extFilename.isPresent() && filenameBufferBuilder.size() < FILENAME_BUFFER_MAX_SIZE )
                  {
                     // Appended only while no filename is known and the limit is not reached, so
                     // the header bytes are kept from the first file onward.
                     filenameBufferBuilder.append( buffer.get() );
                  }

                  // Dateinamen ermitteln

                  if ( !extFilename.isPresent() )
                  {
                     // Retried after each appended buffer, because the header may span several
                     // read buffers.
                     tryToDetermineFilename();
                  }

                  // Puffer jetzt als ZIP-Bytes speichern

                  if ( fixZipStream != null )
                  {
                     isTrs.appendFmt( getClass(), "processImpl", "Zip %d bytes.", buffer.get().size() );

                     try
                     {
                        // The bytes pass through the deflater, so intOutputBuffer grows later and
                        // by less than the bytes read.
                        buffer.get().read( 0, fixZipStream, buffer.get().size() );
                     }
                     catch ( final IOException e )
                     {
                        isTrs.appendBufferNotable( getClass(), "processImpl", "Error on zipping bytes.", e, false );
                        setResult( PbExpected.ofException( IpcxInternalServerException.newInstance( e ) ) );
                        return;
                     }

                  }
                  // Puffer jetzt speichern

                  else
                  {
                     isTrs.appendFmt( getClass(), "processImpl", "Read %d bytes.", buffer.get().size() );
                     // Raw mode copies the file's bytes unchanged into the output buffer.
                     intOutputBuffer.append( buffer.get() );
                  }

                  // Weiteres Lesen stoppen, wenn Puffer-Limit erreicht wurde

                  if ( intOutputBuffer.size() > MAXIMUM_OUTPUT_BUFFER_SIZE ) break;
               }
            }

            // Output-Puffer versenden

            fixBufferQueue.addCanOfferAlertable( isTask.asAlertable() );

            // Without queue space this run ends; the alertable registered above reruns it. The
            // read data stays buffered, and since the buffer is over its limit no further reading
            // happens until the offer succeeds.
            if ( fixBufferQueue.canOffer() )
            {
               fixBufferQueue.offer( intOutputBuffer.build() );
               intOutputBuffer.clear();

               // Nächstes File

               if ( intCurrentReadClient.isAllDataRead() )
               {
                  // End of data is checked only after a successful offer, so the file's last bytes
                  // have already been handed to the queue.
                  isTrs.append( getClass(), "processImpl", "Reading current file finished" );

                  if ( fixZipStream != null )
                  {
                     try
                     {
                        // closeEntry writes the deflater's rest and the entry trailer into
                        // intOutputBuffer after this run's offer; those bytes go out with the next
                        // file's first offer or with the final flush.
                        fixZipStream.closeEntry();
                     }
                     catch ( final IOException e )
                     {
                        isTrs.appendBufferNotable( getClass(), "processImpl", "Error on closing zip file.", e, false );

                        setResult( PbExpected.ofException( IpcxInternalServerException.newInstance( e ) ) );
                        return;
                     }
                  }

                  // Success lets ProcessFilesCoroutine move on to the next entry.
                  setResult( PbExpected.of( PbVoid.getInstance() ) );
                  return;
               }

               // Lesen weiter bearbeiten

               else
               {
                  // More data is due, so the task waits for the client to report new buffers.
                  intCurrentReadClient.addBuffersAvailableAlertable( isTask.asAlertable() );
               }
            }
         }

         /**
          * Decodes the trace header from the bytes collected so far and sets extFilename. A
          * version it does not know yields "trace". An incomplete header is retried on a later
          * call, except after the buffer limit has been reached.
          */
         private void tryToDetermineFilename()
         {
            if ( extFilename.isPresent() )
            {
               return;
            }

            try
            {
               // Each call decodes again from the first collected byte, because earlier attempts
               // may have stopped partway through the header.
               final var decoder = PbDecoder.newInstance( filenameBufferBuilder.build() );

               // Dateikennung überspringen

               decoder.readByte();
               // Five bytes of file identifier precede the version string and are skipped without
               // being checked.
               decoder.readByte();
               decoder.readByte();
               decoder.readByte();
               decoder.readByte();
               final var traceVersion = decoder.decodeString();

               // These defaults stay in place for any header value that is absent, so the name
               // only gets the parts that were found.
               PbRuntimeInfo pbRuntimeInfo = PbRuntimeInfo.getDefaultInstance();
               boolean marked = false;
               boolean ignoreHighVolumeMessages = false;
               final var dateTimeBuilder = new StringBuilder();

               isTrs.appendFmt( getClass(), "tryToDetermineFilename", "Trace version %s detected.", traceVersion );

               // Each known version string picks its header layout; all three then read the
               // runtime info store and the domain header store the same way.
               switch ( traceVersion )
               {
                  case "20160816":
                  {
                     // This layout has two buffers and one string before the runtime info store;
                     // the later two versions have three strings there instead.
                     decoder.decodeBuffer();
                     decoder.decodeBuffer();
                     decoder.decodeString();
                     pbRuntimeInfo = PbRuntimeInfo.restore( decoder.decodeStore() );
                     final var domainHeaderStore = decoder.decodeStore();
                     // Only the known flags MARKED and IGNORE_HIGH_VOLUME_MESSAGES affect the
                     // name; other flags are ignored.
                     final var trioFlagsStr = domainHeaderStore.getValue( "trioFlags" );
                     if ( trioFlagsStr.isPresent() )
                     {
                        final var trioFlags = PbFlagSet.parse( trioFlagsStr.get(), TrioFlag.values(), TrioFlag.class );
                        if ( trioFlags.getKnownFlags().contains( TrioFlag.MARKED ) )
                        {
                           marked = true;
                        }
                        if ( trioFlags.getKnownFlags().contains( TrioFlag.IGNORE_HIGH_VOLUME_MESSAGES ) )
                        {
                           ignoreHighVolumeMessages = true;
                        }
                     }
                     // When present, the time gives a 14-digit yyyyMMddHHmmss part of the name.
                     final var trioTime = DateTime.fromString( domainHeaderStore.getValue( "trioTime" ) );
                     if ( trioTime.isPresent() )
                     {
                        dateTimeBuilder.append( trioTime.get().format( "yyyyMMddHHmmss" ) );
                     }
                     break;
                  }
                  case "20181004":
                  {
                     // The three skipped strings are read only to reach the runtime info store.
                     decoder.decodeString();
                     decoder.decodeString();
                     decoder.decodeString();
                     pbRuntimeInfo = PbRuntimeInfo.restore( decoder.decodeStore() );
                     final var domainHeaderStore = decoder.decodeStore();
                     final var trioFlagsStr = domainHeaderStore.getValue( "trioFlags" );
                     if ( trioFlagsStr.isPresent() )
                     {
                        final var trioFlags = PbFlagSet.parse( trioFlagsStr.get(), TrioFlag.values(), TrioFlag.class );
                        if ( trioFlags.getKnownFlags().contains( TrioFlag.MARKED ) )
                        {
                           marked = true;
                        }
                        if ( trioFlags.getKnownFlags().contains( TrioFlag.IGNORE_HIGH_VOLUME_MESSAGES ) )
                        {
                           ignoreHighVolumeMessages = true;
                        }
                     }
                     final var trioTime = DateTime.fromString( domainHeaderStore.getValue( "trioTime" ) );
                     if ( trioTime.isPresent() )
                     {
                        dateTimeBuilder.append( trioTime.get().format( "yyyyMMddHHmmss" ) );
                     }
                     break;
                  }
                  case "20191112":
                  {
                     decoder.decodeString();
                     decoder.decodeString();
                     decoder.decodeString();
                     pbRuntimeInfo = PbRuntimeInfo.restore( decoder.decodeStore() );
                     final var domainHeaderStore = decoder.decodeStore();
                     final var trioFlagsStr = domainHeaderStore.getValue( "trioFlags" );
                     if ( trioFlagsStr.isPresent() )
                     {
                        final var trioFlags = PbFlagSet.parse( trioFlagsStr.get(), TrioFlag.values(), TrioFlag.class );
                        if ( trioFlags.getKnownFlags().contains( TrioFlag.MARKED ) )
                        {
                           marked = true;
                        }
                        if ( trioFlags.getKnownFlags().contains( TrioFlag.IGNORE_HIGH_VOLUME_MESSAGES ) )
                        {
                           ignoreHighVolumeMessages = true;
                        }
                     }
                     final var trioTime = DateTime.fromString( domainHeaderStore.getValue( "trioTime" ) );
                     if ( trioTime.isPresent() )
                     {
                        dateTimeBuilder.append( trioTime.get().format( "yyyyMMddHHmmss" ) );
                     }
                     break;
                  }
                  default:
                  {
                     // An unknown version gives the plain name at once, without reading the rest
                     // of the header.
                     extFilename = PbOptional.of( "trace" );
                     extFilenameReadySignal.setAsserted();
                     return;
                  }
               }

               // Dateinamen erzeugen

               final var zipFilenameBuilder = new StringBuilder( "trace" );

               // The parts follow in a fixed order: computer, product and version, time, then the
               // flag suffixes.
               if ( pbRuntimeInfo.getComputerName().isPresent() )
               {
                  zipFilenameBuilder.append( "_" ).append( pbRuntimeInfo.getComputerName().get() );
               }
               if ( pbRuntimeInfo.getProduct().isPresent() && pbRuntimeInfo.getVersion().isPresent() )
               {
                  // For example, computer "host1", product "prod", version "1.2" and the marked
                  // flag give "trace_host1_prod-1-2_" plus the 14-digit time, plus "_marked".
                  zipFilenameBuilder.append( "_" ).append( pbRuntimeInfo.getProduct().get() ).append( "-" ).append( pbRuntimeInfo.getVersion().get().replace( '.', '-' ) );
               }
               else
               {
                  // With only one of product and version present, it is appended alone, still with
                  // dots turned into dashes.
                  if ( pbRuntimeInfo.getProduct().isPresent() )
                  {
                     zipFilenameBuilder.append( "_" ).append( pbRuntimeInfo.getProduct().get() );
                  }
                  if ( pbRuntimeInfo.getVersion().isPresent() )
                  {
                     zipFilenameBuilder.append( "_" ).append( pbRuntimeInfo.getVersion().get().replace( '.', '-' ) );
                  }
               }
               if ( dateTimeBuilder.length() > 0 )
               {
                  zipFilenameBuilder.append( "_" ).append( dateTimeBuilder.toString() );
               }
               if ( marked )
               {
                  zipFilenameBuilder.append( "_marked" );
               }
               if ( ignoreHighVolumeMessages )
               {
                  zipFilenameBuilder.append( "_noHighVolumeData" );
               }

               // Set once; later calls return at the top, so the first file's header names the
               // whole download.
               extFilename = PbOptional.of( zipFilenameBuilder.toString() );
               extFilenameReadySignal.setAsserted();
            }
            catch ( final PbParsingException e )
            {
               // Puffer voll und Header nicht lesbar ? -> Dateiname auf "trace" setzen.

               if ( filenameBufferBuilder.size() >= FILENAME_BUFFER_MAX_SIZE )
               {
                  // Once 1,048,576 bytes are collected and the header still fails to parse, no
                  // more bytes would be added, so the fallback name is fixed to avoid retrying
                  // forever.
                  extFilename = PbOptional.of( "trace" );
                  extFilenameReadySignal.setAsserted();
               }
            }
         }
      }
   }
}
