/*
 * Streams one or more trace files from a backend, or through the JNA resource client, into a file
 * download connection, and packs them into a zip archive when more than one file is given. The
 * public class is a reference-counted facade: its methods lock the object's monitor, reject calls
 * after release and pass the call on to the nested Imp, and releasing the facade halts Imp. Imp
 * runs a task-driven state machine. Each task run opens a read client per directory entry, copies
 * the file's buffers into a shared output buffer, either directly or through a ZipOutputStream,
 * and sends that buffer over the connection with at most one send pending. At the end it asserts
 * its error and end signals. The download name comes from the caller or is built from the header
 * of the first data read, and no data is sent before that name is fixed.
 */
package de.galberex.anfe.backend.anynode.trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_download.BaseFileDownloadConnection;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcOptions;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamReadJnaClient;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamReadJnaOptions;
import de.galberex.anfe.tracing.TracingTarget;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Owns one Imp, which the constructor creates and starts; callers follow progress through the
 * error and end flags and their signalables.
 */
public final class TraceDownloadConnection extends BaseReferenceCountedObject
{

  /**
   * Sort passed to the reference-counting base class for this facade; Imp registers its own sort.
   */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, TraceDownloadConnection.class );

  /**
   * Overload with neither a preset file name nor an anchor factory, so the name is derived from
   * the trace data. Every overload forwards to the one taking both PbOptional values.
   */
  public static TraceDownloadConnection newInstance( final Backend<?, ?> backend,
                                                     final TracingTarget target,
                                                     final BaseFileDownloadConnection connection,
                                                     final ResDirectoryEntryMap traceFiles )
  {
    return newInstance( backend, target, connection, traceFiles, PbOptional.< String >empty(),
                        PbOptional.< TraceAnchorFactory >empty() );
  }

  /**
   * The plain String is wrapped with PbOptional.of. Imp always appends .zip or .xztrace to it, so
   * a name passed with an extension gets a second one.
   */
  public static TraceDownloadConnection newInstance( final Backend<?, ?> backend,
                                                     final TracingTarget target,
                                                     final BaseFileDownloadConnection connection,
                                                     final ResDirectoryEntryMap traceFiles,
                                                     final String filename )
  {
    return newInstance( backend, target, connection, traceFiles, PbOptional.of( filename ),
                        PbOptional.< TraceAnchorFactory >empty() );
  }

  public static TraceDownloadConnection newInstance( final Backend<?, ?> backend,
                                                     final TracingTarget target,
                                                     final BaseFileDownloadConnection connection,
                                                     final ResDirectoryEntryMap traceFiles,
                                                     final PbOptional<String> filename )
  {
    return newInstance( backend, target, connection, traceFiles, filename, PbOptional.<TraceAnchorFactory>empty() );
  }

  /**
   * When an anchor factory is given, Imp completes it against its trace stream inside its
   * constructor.
   */
  public static TraceDownloadConnection newInstance( final Backend<?, ?> backend,
                                                     final TracingTarget target,
                                                     final BaseFileDownloadConnection connection,
                                                     final ResDirectoryEntryMap traceFiles,
                                                     final PbOptional<String> filename,
                                                     final TraceAnchorFactory anchorFactory )
  {
    return newInstance( backend, target, connection, traceFiles, filename, PbOptional.of( anchorFactory ) );
  }

  public static TraceDownloadConnection newInstance( final Backend<?, ?> backend,
                                                     final TracingTarget target,
                                                     final BaseFileDownloadConnection connection,
                                                     final ResDirectoryEntryMap traceFiles,
                                                     final String filename,
                                                     final TraceAnchorFactory anchorFactory )
  {
    return newInstance( backend, target, connection, traceFiles, PbOptional.of( filename ), PbOptional.of( anchorFactory ) );
  }

  public static TraceDownloadConnection newInstance( final Backend<?, ?> backend,
                                                     final TracingTarget target,
                                                     final BaseFileDownloadConnection connection,
                                                     final ResDirectoryEntryMap traceFiles,
                                                     final String filename,
                                                     final PbOptional<TraceAnchorFactory> anchorFactory )
  {
    return newInstance( backend, target, connection, traceFiles, PbOptional.of( filename ), anchorFactory );
  }

  /**
   * Single point of construction. The null checks on every argument, including the two optionals
   * themselves, happen in Imp's constructor.
   */
  public static  TraceDownloadConnection newInstance( final Backend< ?, ? > backend,
                                                      final TracingTarget target,
                                                      final BaseFileDownloadConnection connection,
                                                      final ResDirectoryEntryMap traceFiles,
                                                      final PbOptional< String > filename,
                                                      final PbOptional<TraceAnchorFactory> anchorFactory )
  {
    return new TraceDownloadConnection( backend, target, connection, traceFiles, filename, anchorFactory );
  }

  // region Lifecycle of the object

  /**
   * Complete the initialisation from an anchor factory
   *
   * @param anchorFactory the trace anchor factory
   */
  public void completeAnchor( final TraceAnchorFactory anchorFactory )
  {
    // Attaches the trace stream to an anchor after construction; Imp completes the factory while
    // holding its own monitor.
    synchronized (isMonitor )
    {
      checkReleased();
      imp.completeAnchor( anchorFactory );
    }
  }

  // endregion
  // region Error and End



  public boolean isError()
  {
    // Mirrors Imp's error signal. stateError asserts it just before moving to END.
    boolean result;
    synchronized ( isMonitor )
    {
      checkReleased();
      result = imp.isError();
    }
    return result;
  }

  /**
   * These signalables are attached directly to Imp's error signal, so they fire when the download
   * fails.
   */
  public void addErrorSignalable( final Signalable signalable )
  {
    synchronized ( isMonitor )
    {
      checkReleased();
      imp.addErrorSignalable( signalable );
    }
  }

  public void removeErrorSignalable( final Signalable signalable )
  {
    synchronized ( isMonitor )
    {
      checkReleased();
      imp.removeErrorSignalable( signalable );
    }
  }

  public boolean isEnd()
  {
    // End is asserted for a completed download and for a failed one alike. After the end signal,
    // callers check isError to tell the two apart.
    boolean result;
    synchronized ( isMonitor )
    {
      checkReleased();
      result = imp.isEnd();
    }
    return result;
  }

  /**
   * Attaches to Imp's end signal. stateEnd asserts it after the read clients and the connection
   * reference are released.
   */
  public void addEndSignalable( final Signalable signalable )
  {
    synchronized ( isMonitor )
    {
      checkReleased();
      imp.addEndSignalable( signalable );
    }
  }

  public void removeEndSignalable( final Signalable signalable )
  {
    synchronized ( isMonitor )
    {
      checkReleased();
      imp.removeEndSignalable( signalable );
    }
  }

  // endregion
  // region BaseReferenceCountedObject

  @Override
  protected void onRelease()
  {
    // Halting first lets Imp's task drive the state machine to END, which releases the read
    // clients and the connection; only then is the facade's reference to Imp dropped. Imp.halt
    // asserts that it was not halted before.
    imp.halt();
    References.cleanup( imp );
  }

  // endregion
  // region Data

  private final Imp imp;

  // endregion
  // region Constructor

  private TraceDownloadConnection( final Backend<?, ?> backend,
                                   final TracingTarget target,
                                   final BaseFileDownloadConnection connection,
                                   final ResDirectoryEntryMap traceFiles,
                                   final PbOptional<String> filename,
                                   final PbOptional<TraceAnchorFactory> anchorFactory
                                   )
  {
    super( SORT );

    // Imp keeps its own references to the backend and the connection. start schedules the task at
    // once, so the download begins as soon as the facade exists.
    imp = new Imp( backend, target, connection, traceFiles, filename, anchorFactory );
    imp.start();
  }

  // endregion
  // region Imp class

  static final class Imp extends BaseReferenceCountedObject
  {
    // region Constants

    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, Imp.class );

    // Buffer size for combining the data from reads:
    private static final int MAXIMUM_OUTPUT_BUFFER_SIZE = 1 * 1024 * 1024;

    // Maximum size for filename buffer:
    private static final int FILENAME_BUFFER_MAX_SIZE = Math.min( 1 * 1024 * 1024, MAXIMUM_OUTPUT_BUFFER_SIZE );

    // endregion
    // region Private imp types

    private final class ConnectionOutputStream extends OutputStream
    {
      /**
       * Zip output lands here. Every write overload appends to intOutputBuffer, the same buffer
       * that sendOutput hands to the connection, so compressed bytes are sent the same way as raw
       * ones.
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
        intOutputBuffer.append( (byte)b );
      }

    }

    /**
     * OPEN_NEXT_FILE obtains a read client for the next entry and READ_AND_ZIP_FILE copies and
     * sends its data. WAIT_FOR_SEND_COMPLETED flushes what is left after the last file, ERROR
     * asserts the error signal, and END releases resources and halts the task.
     */
    private enum State
    {
      OPEN_NEXT_FILE,
      READ_AND_ZIP_FILE,
      WAIT_FOR_SEND_COMPLETED,
      ERROR,
      END
    }

    /**
     * Body of isTask. It runs when the task is scheduled, and when the connection, a read-client
     * future, a read client, a pending send or halt signals it.
     */
    private final class TaskFunc implements Task.TaskFunction
    {
      @Override
      public void run( Task task )
      {
        State oldState;
        // The whole state walk runs under the object's monitor, which the Ext methods also lock.
        synchronized ( isMonitor )
        {
          checkReleased();
          // A halt request overrides the current state. The connection error or end check that
          // follows still wins and turns it into ERROR, which then ends through END.
          if ( extHalt )
            intState = State.END;

          // If the connection is in error or end state we go directly to the error state:
          if ( fixConnection.isError() )
          {
            // A failed or ended download connection can no longer take data, so both cases go to
            // ERROR rather than straight to END.
            isTrs.setNotable();
            isTrs.append( getClass(), "run", "Webserver connection is in error state." );
            intState = State.ERROR;
          }
          else if ( fixConnection.isEnd() )
          {
            isTrs.setNotable();
            isTrs.append( getClass(), "run", "Webserver connection is ended." );
            intState = State.ERROR;
          }

          // Handlers run one after another as long as each one changes the state. A handler that
          // returns without changing it is waiting for a signal, which ends this run. For example,
          // when OPEN_NEXT_FILE moves to READ_AND_ZIP_FILE, the new file is read in the same run;
          // END leaves the state unchanged and so stops the loop.
          do
          {
            oldState = intState;
            switch ( intState )
            {
              case OPEN_NEXT_FILE:
                stateOpenNextFile();
                break;

              case READ_AND_ZIP_FILE:
                stateReadAndZipFile();
                break;

              case WAIT_FOR_SEND_COMPLETED:
                stateWaitForSendCompleted();
                break;

              case ERROR:
                stateError();
                break;

              case END:
                stateEnd();
                break;

              default:
                throw new UnimplementedEnumError( intState );
            }
          } while ( oldState != intState );
        }
      }

      // State OPEN_NEXT_FILE
      private void stateOpenNextFile()
      {
        // A new entry is taken only when no read-client future is pending; otherwise this run only
        // checks whether the pending future has finished.
        if ( !intCurrentReadResult.isPresent() )
        {
          // No entries are left. Closing the zip stream writes the archive's central directory
          // through ConnectionOutputStream into intOutputBuffer, and WAIT_FOR_SEND_COMPLETED then
          // sends it.
          if ( !fixEntryMapIterator.hasNext() )
          {
            // We are done, all files are processed:
            if ( fixZipStream != null )
            {
              isTrs.append( getClass(), "stateOpenNextFile", "Closing zip stream..." );
              try
              {
                fixZipStream.close();
              }
              catch ( IOException e )
              {
                isTrs.setNotable();
                isTrs.appendBuffer( getClass(), "stateOpenNextFile", "Error on closing zip stream.", e, false );
                intState = State.ERROR;
                return;
              }
            }
            intState = State.WAIT_FOR_SEND_COMPLETED;
            return;
          }

          // The iterator is created once in the constructor, so entries are processed in the map's
          // iteration order, one file at a time.
          final Map.Entry<ResNameComponent, ResDirectoryEntry> intCurrentEntry = fixEntryMapIterator.next();

          isTrs.appendFmt( getClass(), "stateOpenNextFile",
                           "Creating stream read client instance for %s ...",
                           intCurrentEntry.getKey().toString() );

          // The resource name is the trace directory's component list plus this entry's key, under
          // the TRACE root.
          final ResNameComponentList.Builder componentsBuilder =
            ResNameUtils.getTraceDirectoryInstance().getComponents().newBuilder();
          componentsBuilder.add( intCurrentEntry.getKey() );

          // One set of read options serves the three backend targets. The FRONTEND case builds
          // separate JNA options and passes half of MAXIMUM_OUTPUT_BUFFER_SIZE as their unsigned
          // size argument.
          final ResourceFileStreamReadIpcOptions readOptions =
            ResourceFileStreamReadIpcOptions.newInstance( ResName.newInstance( ResRoot.TRACE,
                                                                               componentsBuilder.build() ),
                                                          PbIntPositive.valueOf( 2 ),
                                                          PbLongUnsigned.valueOf( MAXIMUM_OUTPUT_BUFFER_SIZE ) );
          // The tracing target chooses which backend, or ResourceFileStreamReadJnaClient for
          // FRONTEND, opens the file. Every case stores a future for the read client.
          switch ( fixTarget )
          {
            case ANYNODE:
              //noinspection deprecation
              intCurrentReadResult =
                PbOptional.of( fixBackend.anynodeBackend().newFileStreamRead( readOptions,
                                                                            isTrs.parentAnchorFactory() ) );
              break;
            case ANYNODE_MONITOR:
              //noinspection deprecation
              intCurrentReadResult =
                PbOptional.of( fixBackend.anynodemonBackend().newFileStreamRead( readOptions,
                                                                               isTrs.parentAnchorFactory() ) );
              break;
            case ANYNODE_ADMINISTRATION:
              //noinspection deprecation
              intCurrentReadResult =
                PbOptional.of( fixBackend.anynodeadBackend().newFileStreamRead( readOptions,
                                                                              isTrs.parentAnchorFactory() ) );
              break;
            case FRONTEND:
              //noinspection deprecation
              final ResourceFileStreamReadJnaOptions jnaReadOptions =
                ResourceFileStreamReadJnaOptions.newInstance( ResName.newInstance( ResRoot.TRACE, componentsBuilder.build() ),
                                                              PbIntPositive.valueOf( 2 ),
                                                              PbIntUnsigned.valueOf( MAXIMUM_OUTPUT_BUFFER_SIZE / 2 ) );
              intCurrentReadResult =
                PbOptional.of( ResourceFileStreamReadJnaClient.newInstance( jnaReadOptions,
                                                                          isTrs.parentAnchorFactory() ) );
              break;
            default:
              throw new UnimplementedEnumError( fixTarget );
          }

          // The task is woken when the future completes, and that run re-enters this state at the
          // isEnd check below.
          intCurrentReadResult.get().addEndSignalable( isTask.asSignalable() );

          if ( fixZipStream != null )
          {
            try
            {
              // Each file becomes one zip entry named after its directory key. The entry is opened
              // before any of the file's bytes are written.
              fixZipStream.putNextEntry( new ZipEntry( intCurrentEntry.getKey().toString() ) );
            }
            catch ( IOException e )
            {
              isTrs.setNotable();
              isTrs.appendBuffer( getClass(), "stateOpenNextFile", "Error on writing zip file.", e, false );
              intState = State.ERROR;
              return;
            }

          }
        }

        // Until the future ends, the state stays OPEN_NEXT_FILE and the run loop exits.
        if ( !intCurrentReadResult.get().isEnd() )
          return; // Continue waiting

        try
        {
          // A failed future makes get throw; the failure is logged and the download ends in ERROR.
          intCurrentReadClient = References.set( intCurrentReadClient, PbOptional.of( intCurrentReadResult.get().get() ) );
        }
        catch ( Exception e )
        {
          isTrs.setNotable();
          isTrs.appendBuffer( getClass(), "stateOpenNextFile", "Could not create stream read client.", e, false );
          intState = State.ERROR;
          return;
        }
        isTrs.append( getClass(), "stateOpenNextFile", "Stream read client instance created." );
        // The client wakes the task on a read error and when it ends; READ_AND_ZIP_FILE asks
        // separately to be alerted when buffers become available.
        intCurrentReadClient.get().addErrorSignalable( isTask.asSignalable() );
        intCurrentReadClient.get().addEndSignalable( isTask.asSignalable() );

        // The future is not needed once its client is held. Emptying the optional is what lets the
        // next OPEN_NEXT_FILE run pick a new entry.
        References.cleanup( intCurrentReadResult );
        intCurrentReadResult = PbOptional.empty();

        intState = State.READ_AND_ZIP_FILE;
      }

      /**
       * Copies the current file's available buffers into the zip stream or intOutputBuffer,
       * derives the file name if it is still unknown, and sends the output once the previous send
       * has finished. Reading pauses while intOutputBuffer holds more than
       * MAXIMUM_OUTPUT_BUFFER_SIZE bytes (1 MiB), so a slow connection holds back reading.
       */
      private void stateReadAndZipFile()
      {
        // Precondition: OPEN_NEXT_FILE has set a client before switching to this state.
        PbAsserts.assertPresent( intCurrentReadClient, "intCurrentReadClient" );

        // Check error condition of read client:
        if ( intCurrentReadClient.get().isError() )
        {
          // A read failure aborts the whole download, including any files not yet processed.
          isTrs.setNotable();
          isTrs.append( getClass(), "stateReadAndZipFile", "Error on reading file." );
          intState = State.ERROR;
          return;
        }

        // Read buffers if the output buffer is not full:
        if ( intOutputBuffer.size() <= MAXIMUM_OUTPUT_BUFFER_SIZE &&
             !intCurrentReadClient.get().isAllDataRead() )
        {
          // Drains every buffer the client has ready. While the name is unknown, each buffer is
          // also copied into filenameBufferBuilder until it reaches FILENAME_BUFFER_MAX_SIZE,
          // which gives tryToDetermineFilename the header bytes. The loop stops early once
          // intOutputBuffer exceeds 1 MiB and leaves further buffers in the client.
          for ( PbOptional<PbBuffer> buffer = intCurrentReadClient.get().read();
                buffer.isPresent();
                buffer = intCurrentReadClient.get().read() )
          {
            // Collect data for the filename if not determined yet:
            if ( filename == null && filenameBufferBuilder.size() < FILENAME_BUFFER_MAX_SIZE )
              filenameBufferBuilder.append( buffer.get() );

            // With more than one file, the bytes pass through the zip stream and reach
            // intOutputBuffer only through ConnectionOutputStream; a single file is copied raw.
            if ( fixZipStream != null )
            {
              // Zip the buffer:
              isTrs.appendFmt( getClass(), "stateReadAndZipFile", "Zip %d bytes.", buffer.get().size() );

              try
              {
                // Writes the whole buffer from offset 0. A zip write failure ends the download in
                // ERROR.
                buffer.get().read( 0, fixZipStream, buffer.get().size() );
              }
              catch ( IOException e )
              {
                isTrs.setNotable();
                isTrs.appendBuffer( getClass(), "stateReadAndZipFile", "Error on zipping bytes.", e, false );
                intState = State.ERROR;
                return;
              }
            }
            else
            {
              // Append buffer:
              isTrs.appendFmt( getClass(), "stateReadAndZipFile", "Read %d bytes.", buffer.get().size() );
              intOutputBuffer.append( buffer.get() );
            }

            // Break reading if we have read enough data:
            if ( intOutputBuffer.size() > MAXIMUM_OUTPUT_BUFFER_SIZE )
              break;
          }

          // Try to construct file name:
          if ( filename == null )
            tryToDetermineFilename();

          // Check for read finished:
          if ( intCurrentReadClient.get().isAllDataRead() )
          {
            // Set default file name if it was not possible to determine it:
            if ( filename == null )
              setFilename( "trace" );

            // The name is set by here, because a file read to its end without a decodable header
            // falls back to trace just above. Closing the entry finishes this file's part of the
            // archive.
            isTrs.append( getClass(), "stateReadAndZipFile", "Read and zip current file finished." );
            if ( fixZipStream != null )
            {
              try
              {
                fixZipStream.closeEntry();
              }
              catch ( IOException e )
              {
                isTrs.setNotable();
                isTrs.appendBuffer( getClass(), "stateReadAndZipFile", "Error on closing zip file.", e, false );
                intState = State.ERROR;
                return;
              }
            }
          }
          else
            intCurrentReadClient.get().addBuffersAvailableAlertable( isTask.asAlertable() );
        }

        // Only one send may be outstanding. While the previous send is still running, the state
        // stays unchanged, and that send's end signal runs the task again. A finished send is
        // checked for failure through get.
        if ( intSendOutputResult.isPresent() )
        {
          if ( !intSendOutputResult.get().isEnd() )
            return; // Wait

          try
          {
            intSendOutputResult.get().get();
          }
          catch ( FileDownloadConnectionException e )
          {
            isTrs.setNotable();
            isTrs.appendBuffer( getClass(), "stateReadAndZipFile", "Error on sending data.", e, false );
            intState = State.ERROR;
            return;
          }
        }

        // Do not send any files if we don't know the file name yet:
        if ( filename == null )
          return;

        // Send the buffers:
        sendOutput();

        // A fully read file no longer needs its client, so the client is released and the next
        // entry is opened in the same run. Otherwise the task asks to be alerted when more buffers
        // arrive.
        if ( intCurrentReadClient.get().isAllDataRead() )
        {
          References.cleanup( intCurrentReadClient );
          intCurrentReadClient = PbOptional.empty();
          intState = State.OPEN_NEXT_FILE;
        }
        else // Reader must have availlable buffers:
          intCurrentReadClient.get().addBuffersAvailableAlertable( isTask.asAlertable() );
      }

      /**
       * Runs after the last file. It waits for any pending send, sends whatever is left in
       * intOutputBuffer, such as the zip directory written on close, and waits for that send too
       * before END. With an empty entry map, this reaches END without sending anything or setting
       * a file name.
       */
      private void stateWaitForSendCompleted()
      {
        if ( intSendOutputResult.isPresent() && !intSendOutputResult.get().isEnd() )
        {
          isTrs.append( getClass(), "stateWaitForSendCompleted", "Waiting for send finished..." );
          return; // wait
        }

        if ( intSendOutputResult.isPresent() )
        {
          try
          {
            intSendOutputResult.get().get();
          }
          catch ( FileDownloadConnectionException e )
          {
            isTrs.setNotable();
            isTrs.appendBuffer( getClass(), "stateWaitForSendCompleted", "Error on sending data.", e, false );
            intState = State.ERROR;
            return;
          }
        }

        // Send remaining output:
        if ( !intOutputBuffer.isEmpty() )
        {
          // The state is left unchanged, so the loop exits, and the end signal of this new send
          // triggers the next check.
          sendOutput();
          return;
        }

        intState = State.END;
      }

      /**
       * Every ERROR passes through END, so end signalables fire on failure as well, right after
       * the error signal.
       */
      private void stateError()
      {
        extErrorSignal.setAsserted();
        intState = State.END;
      }

      /**
       * Terminal handler. It leaves intState at END, which stops the run loop, and halts the task.
       */
      private void stateEnd()
      {
        References.cleanup( intCurrentReadClient );
        intCurrentReadClient = PbOptional.empty();
        References.cleanup( intCurrentReadResult );
        intCurrentReadResult = PbOptional.empty();

        // The task is detached from the connection before the connection reference is released, so
        // later connection signals no longer reach it.
        fixConnection.removeErrorSignalable( isTask.asSignalable() );
        fixConnection.removeEndSignalable( isTask.asSignalable() );
        References.cleanup( fixConnection );

        extEndSignal.setAsserted();
        isTask.halt();

        isTrs.append( getClass(), "stateEnd", "Task halt." );
      }

      /**
       * Chooses the download name. A caller-supplied name wins without the data being looked at.
       * Otherwise the collected header bytes are parsed, and the name becomes trace plus optional
       * computer, product-version and timestamp parts.
       */
      private void tryToDetermineFilename()
      {
        if ( extFilename.isPresent() )
        {
          setFilename( extFilename.get() );
          return;
        }

        PbAsserts.assertNull( filename, "filename" );

        String traceVersion;
        PbRuntimeInfo pbRuntimeInfo = PbRuntimeInfo.getDefaultInstance();
        try
        {
          // A PbParsingException from this snapshot is handled at the end. The fallback name is
          // used only once the buffer is full; otherwise parsing starts again from the first byte
          // after more data arrives.
          final PbDecoder decoder = PbDecoder.newInstance( filenameBufferBuilder.build() );

          // Cacheinfo...
          decoder.readByte();
          decoder.readByte();
          decoder.readByte();
          decoder.readByte();
          decoder.readByte(); //np_liste

          // After five leading bytes are skipped, this string selects how the rest of the header
          // is laid out.
          traceVersion = decoder.decodeString();
          final StringBuilder dateTimeBuilder = new StringBuilder();

          isTrs.appendFmt( getClass(), "tryToDetermineFilename", "Trace version %s detected.", traceVersion );
          // Each recognized version skips different fields to reach the runtime info and the start
          // time. An unknown version gets the plain name trace at once.
          switch ( traceVersion )
          {
            case "20150227":
              decoder.decodeString(); // hoststring

              decoder.decodeLong();  // starttime byte 1-4
              decoder.decodeLong(); // byte 5-8
              dateTimeBuilder.append( decoder.decodeLong() ); // Year
              long temp = decoder.decodeLong(); // Month
              // Month, day, hour, minute and second are padded to two digits: a month of 7 appends
              // 07 and a month of 12 appends 12, so the parts concatenate into a fixed-width
              // year-to-second string.
              dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );
              temp = decoder.decodeLong(); // Day
              dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );
              temp = decoder.decodeLong(); // Hour
              dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );
              temp = decoder.decodeLong(); // minutes
              dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );
              temp = decoder.decodeLong(); // seconds
              dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );

              decoder.decodeLong(); // ms
              decoder.decodeString(); // filler

              pbRuntimeInfo = PbRuntimeInfo.restore( decoder.decodeStore() ); // RuntimeInfoMessage

              break;
            case "20160816":
            case "20160628":
              decoder.decodeBuffer();
              decoder.decodeBuffer();
              decoder.decodeString(); // Localhost
              pbRuntimeInfo = PbRuntimeInfo.restore( decoder.decodeStore() ); // RuntimeInfoMessage

              decoder.decodeStore(); // SystemMessage
              // The time fields are read only when this byte equals the value checked below;
              // otherwise the name has no timestamp part.
              final int dbccinfo = decoder.readByte();
              if ( dbccinfo == 33 /* SUCC */ )
              {
                decoder.decodeLong(); // code
                decoder.decodeLong(); // ranking

                dateTimeBuilder.append( decoder.decodeLong() ); // Year
                temp = decoder.decodeLong(); // Month
                dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );
                temp = decoder.decodeLong(); // Day
                dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );
                temp = decoder.decodeLong(); // Hour
                dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );
                temp = decoder.decodeLong(); // minutes
                dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );
                temp = decoder.decodeLong(); // seconds
                dateTimeBuilder.append( ( temp < 10 ? "0" + temp : temp ) );
              }

              break;
            case "20181004":
              decoder.decodeString(); //wiki
              decoder.decodeString(); //description
              decoder.decodeString(); //dbccIdentifier path
              pbRuntimeInfo = PbRuntimeInfo.restore( decoder.decodeStore() ); // RuntimeInfoMessage
              final PbStore kopfdatenstore = decoder.decodeStore(); // Kopfdaten:

              // trioTime entry contains the start time
              final PbOptional<DateTime> startTime = DateTime.fromString( kopfdatenstore.getValue( "trioTime" ) );
              // trioTime is parsed from the header store. If it does not parse, the timestamp part
              // is left out; if it does, it is formatted in the same year-to-second layout as the
              // older versions.
              if ( startTime.isPresent() )
                dateTimeBuilder.append( startTime.get().format( "yyyyMMddHHmmss" ) );

              // ignore all other entries in kopfdaten

              break;
            default:
              setFilename( "trace" );
              return;
          }

          // Example: computer name host1, product prod and version 4.2.1 give
          // trace_host1_prod-4-2-1, followed by an underscore and the timestamp digits if there
          // are any; setFilename then adds .zip or .xztrace.
          final StringBuilder zipFilenameBuilder = new StringBuilder( "trace" );

          if ( pbRuntimeInfo.getComputerName().isPresent() )
          {
            zipFilenameBuilder.append( "_" );
            zipFilenameBuilder.append( pbRuntimeInfo.getComputerName().get() );
          }

          if ( pbRuntimeInfo.getProduct().isPresent() &&
               pbRuntimeInfo.getVersion().isPresent() )
          {
            zipFilenameBuilder.append( "_" );
            zipFilenameBuilder.append( pbRuntimeInfo.getProduct().get() );
            zipFilenameBuilder.append( "-" );
            zipFilenameBuilder.append( pbRuntimeInfo.getVersion().get().replace( '.', '-' ) );
          }
          else
          {
            // Product and version are joined with a dash only when both are present. A lone
            // product or version is appended after its own underscore.
            if ( pbRuntimeInfo.getProduct().isPresent() )
            {
              zipFilenameBuilder.append( "_" );
              zipFilenameBuilder.append( pbRuntimeInfo.getProduct().get() );
            }

            if ( pbRuntimeInfo.getVersion().isPresent() )
            {
              zipFilenameBuilder.append( "_" );
              zipFilenameBuilder.append( pbRuntimeInfo.getVersion().get().replace( '.', '-' ) );
            }
          }

          if ( dateTimeBuilder.length() > 0 )
          {
            zipFilenameBuilder.append( "_" );
            zipFilenameBuilder.append( dateTimeBuilder.toString() );
          }

          setFilename( zipFilenameBuilder.toString() );
        }
        catch ( PbParsingException e )
        {
          // Only set fall back file name if we have already enough data:
          if ( filenameBufferBuilder.size() >= FILENAME_BUFFER_MAX_SIZE )
            setFilename( "trace" );
        }
      }

      /**
       * Hands the whole output buffer to the connection as one send and empties it. An empty
       * buffer sends nothing and keeps the previous send result. Callers first make sure no
       * earlier send is pending.
       */
      private void sendOutput()
      {
        if ( !intOutputBuffer.isEmpty() )
        {
          isTrs.appendFmt( getClass(), "sendOutput", "Send %d bytes.", intOutputBuffer.size() );
          intSendOutputResult = PbOptional.of( fixConnection.send( intOutputBuffer.build() ) );
          intOutputBuffer.clear();
          // The end of the send wakes the task, which then checks the result and may read or send
          // more.
          intSendOutputResult.get().addEndSignalable( isTask.asSignalable() );
        }
      }

      /**
       * Sets the name once, which is asserted. It adds .zip when files are zipped and .xztrace for
       * a single file, then reports the name to the connection. This has to happen before the
       * first send, which is why READ_AND_ZIP_FILE holds data back while the name is null.
       */
      private void setFilename( final String name )
      {
        PbArguments.checkNotNull( name, "name" );
        PbAsserts.assertNull( filename, "filename" );

        if ( fixZipStream != null )
          filename = name + ".zip";
        else
          filename = name + ".xztrace";

        // The header bytes are not needed once the name is fixed, and no more are collected after
        // this point.
        filenameBufferBuilder.clear();

        fixConnection.setFileName( filename );
      }

    }

    // endregion
    // region Fix Data

    private final TraceStream isTrs = Trace.newStream( TraceDownloadConnection.class );
    /**
     * Runs TaskFunc. It is scheduled in start and by halt, and its signalable and alertable forms
     * are registered on the connection, the read clients and the sends.
     */
    private final Task isTask = Task.newInstance( new TaskFunc() );
    private final Backend<?, ?> fixBackend;
    private final TracingTarget fixTarget;
    /**
     * Retained in the constructor and released in stateEnd, not in onRelease.
     */
    private final BaseFileDownloadConnection fixConnection;
    private final ResDirectoryEntryMap fixTraceFiles;
    /**
     * Non-null only when there is more than one trace file. Every null check on it chooses between
     * zip output and raw single-file output.
     */
    private final ZipOutputStream fixZipStream;
    /**
     * Cursor over the entries; OPEN_NEXT_FILE advances it by one entry per file.
     */
    private final Iterator< Map.Entry< ResNameComponent, ResDirectoryEntry > > fixEntryMapIterator;

    // endregion
    // region Int Data

    private State intState = State.OPEN_NEXT_FILE;
    /**
     * Bytes waiting to be sent. Raw reads or the zip stream fill it, and sendOutput drains it.
     */
    private final PbBuffer.Builder intOutputBuffer = PbBuffer.Builder.newInstance();
    /**
     * Pending creation of the next file's read client. It is present only between picking an entry
     * and the client becoming available.
     */
    private PbOptional<ReferenceCountedFutureResult<ResourceFileStreamReadClient, ? extends Exception>> intCurrentReadResult =
      PbOptional.empty();
    /**
     * Client of the file being read. It is present from a successful OPEN_NEXT_FILE until the file
     * is fully read, or until END.
     */
    private PbOptional<ResourceFileStreamReadClient> intCurrentReadClient = PbOptional.empty();
    /**
     * Result of the latest send. It can stay present after the send has ended, so handlers check
     * isEnd before they send again.
     */
    private PbOptional<PbFutureResult<PbOptional<Void>, FileDownloadConnectionException>> intSendOutputResult =
      PbOptional.empty();

    // endregion
    // region Imp Data

    private final PbBuffer.Builder filenameBufferBuilder = PbBuffer.Builder.newInstance();
    /**
     * Final download name including the extension. It stays null until setFilename, which asserts
     * that it is set only once.
     */
    private String filename = null;

    // endregion
    // region Ext Data

    private PbOptional<String> extFilename = PbOptional.empty();
    /**
     * Asserted by stateError; read and subscribed to through the Ext methods.
     */
    private final Signal extErrorSignal = Signal.newInstance();
    /**
     * Asserted by stateEnd on success and on failure alike.
     */
    private final Signal extEndSignal = Signal.newInstance();
    /**
     * Set once by halt; it makes the next task run jump to END.
     */
    private boolean extHalt;

    // endregion
    // region Ext methods

    public void completeAnchor( final TraceAnchorFactory anchorFactory )
    {
      PbArguments.checkNotNull( anchorFactory, "anchorFactory" );
      synchronized ( isMonitor )
      {
        checkReleased();
        anchorFactory.createAndComplete( isTrs );
      }
    }

    public boolean isError()
    {
      boolean result;
      synchronized ( isMonitor )
      {
        checkReleased();
        result = extErrorSignal.isAsserted();
      }
      return result;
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

    public boolean isEnd()
    {
      boolean result;
      synchronized ( isMonitor )
      {
        checkReleased();
        result = extEndSignal.isAsserted();
      }
      return result;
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

    /**
     * Requests a stop. The next task run sees the flag, goes to END and releases the read clients.
     * A second call trips the assertion.
     */
    public void halt()
    {
      synchronized ( isMonitor )
      {
        checkReleased();
        PbAsserts.assertFalse( extHalt, "extHalt" );

        extHalt = true;
        isTrs.append( getClass(), "halt","Initiate Halt..." );
        isTask.schedule();
      }
    }

    // endregion
    // region BaseReferenceCountedObject

    @Override
    protected void onRelease()
    {
      // Releases the backend and the trace stream; stateEnd releases the connection and the read
      // clients instead.
      synchronized ( isMonitor )
      {
        isTrs.append( getClass(), "onRelease", "Release" );
        References.cleanup( fixBackend );
        References.cleanup( isTrs );
      }
    }

    // endregion
    // region Private methods

    private void start()
    {
      // Logs the entry map's store together with the number of files.
      isTrs.appendFmtBuffer( getClass(), "start", "Download of %d trace file(s) started.",
                             fixTraceFiles.store(), false, fixTraceFiles.size() );

      isTask.setClosure( this );
      isTask.schedule();

      // Each run checks the connection's error and end state directly, so these registrations only
      // serve to wake the task when that state changes.
      fixConnection.addErrorSignalable( isTask.asSignalable() );
      fixConnection.addEndSignalable( isTask.asSignalable() );
    }

    // endregion
    // region Constructor

    private Imp( final Backend<?, ?> backend,
                 final TracingTarget target,
                 final BaseFileDownloadConnection connection,
                 final ResDirectoryEntryMap traceFiles,
                 final PbOptional<String> filename,
                 final PbOptional<TraceAnchorFactory> anchorFactory )
    {
      super( SORT );

      // Check arguments:
      PbArguments.checkNotNull( backend, "backend" );
      PbArguments.checkNotNull( target, "target" );
      PbArguments.checkNotNull( connection, "connection" );
      PbArguments.checkNotNull( traceFiles, "traceFiles" );
      PbArguments.checkNotNull( filename, "filename" );
      // Both optionals must be non-null themselves, even when they are empty.
      PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

      // Complete anchor factory:
      if ( anchorFactory.isPresent() )
        anchorFactory.get().createAndComplete( isTrs );

      // Backend and connection are retained for the whole download, and the connection's trace
      // output is anchored under this stream.
      fixBackend = References.retain( backend );
      fixTarget = target;
      fixConnection = References.retain( connection );
      fixConnection.completeAnchor( isTrs.parentAnchorFactory() );

      fixTraceFiles = traceFiles;
      // A zip archive is built only for more than one file. Two files give a .zip, a single file
      // is sent raw as .xztrace, and zero files send nothing.
      fixZipStream = traceFiles.size() > 1 ? new ZipOutputStream( new ConnectionOutputStream() ) : null;
      fixEntryMapIterator = fixTraceFiles.entrySet().iterator();

      // When present, tryToDetermineFilename uses this name instead of parsing the header.
      extFilename = filename;
    }

  // endregion
  }

  // endregion
}
