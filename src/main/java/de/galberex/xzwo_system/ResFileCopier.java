/*
 * Copies one resource file from a source session to a destination session as an asynchronous,
 * haltable task driven by a state machine. The public wrapper takes the shared monitor, checks
 * that it is not released, and forwards error and end queries and signalable registration to the
 * inner Imp. Imp's states run in order: check that the source exists, check the destination's
 * parent directory, optionally create missing ancestors, open both streams, copy chunk by chunk,
 * then close whatever was opened and finish. Each state starts futures on a session, registers the
 * task as their end signalable so completion reschedules it, and returns from execute until they
 * end. Any failure passes through ErrorState, which asserts the error signal before the same
 * closing and end states.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResFileStreamReadResult;
import de.galberex.xzwo.res.ResFileStreamWriteResult;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameList;

import java.util.UUID;

public final class ResFileCopier extends AsyncHaltTaskTemplate
{
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance( XzwoSystemModule.INSTANCE, ResFileCopier.class );

  /**
   * Builds the Imp first, so argument checks and session retains happen there, then wraps it.
   * References.cleanup on imp sits in finally, so it runs both when the wrapper is returned and
   * when its constructor throws.
   */
  public static ResFileCopier newInstance( // src
      XzwoSystemSession srcSession, ResName srcName,
      // dst
      XzwoSystemSession dstSession, ResName dstName,
      // options
      ResFileCopierOptions options,
      // traces
      TraceAnchorFactory anchorFactory )
  {
    ResFileCopier.Imp imp =
        new ResFileCopier.Imp( srcSession, srcName, dstSession, dstName, options, anchorFactory );
    try
    {
      return new ResFileCopier( imp );
    }
    finally
    {
      References.cleanup( imp );
    }
  }

  private ResFileCopier( ResFileCopier.Imp imp )
  {
    super( SORT, imp );
  }

  /**
   * Like every public query here, takes isMonitor and calls checkReleased before delegating to
   * Imp, so the release check always precedes any access to the inner state.
   */
  public boolean isError()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().isError();
    }
  }

  public void addErrorSignalable( Signalable signalable )
  {
    synchronized( isMonitor )
    {
      checkReleased();
      imp().addErrorSignalable( signalable );
    }
  }

  public void removeErrorSignalable( Signalable signalable )
  {
    synchronized( isMonitor )
    {
      checkReleased();
      imp().removeErrorSignalable( signalable );
    }
  }

  /**
   * Becomes true once EndState runs. That happens after closing on both the success and error
   * paths, and directly when a missing source is not treated as an error, so callers must check
   * isError to tell the outcomes apart.
   */
  public boolean isEnd()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().isEnd();
    }
  }

  public void addEndSignalable( Signalable signalable )
  {
    synchronized( isMonitor )
    {
      checkReleased();
      imp().addEndSignalable( signalable );
    }
  }

  public void removeEndSignalable( Signalable signalable )
  {
    synchronized( isMonitor )
    {
      checkReleased();
      imp().removeEndSignalable( signalable );
    }
  }

  /**
   * Narrows the inherited imp field to this copier's Imp type; the cast holds because the only
   * constructor receives an Imp.
   */
  private Imp imp()
  {
    return (Imp)imp;
  }

  private static final class Imp extends AsyncHaltTaskTemplate.Imp
  {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance( XzwoSystemModule.INSTANCE, Imp.class );

    /**
     * Holds the current copy step. startImpl starts it and runImpl advances it, and each state
     * moves on by assigning the next one.
     */
    private final StateMachine fixStateMachine = StateMachine.newInstance();

    // src
    private final XzwoSystemSession fixSrcSession;
    private final ResName fixSrcName;
    /**
     * Random stream identifier used for the open, read and close calls on the source session. It
     * is separate from the destination identifier, so the two streams stay distinct even if both
     * sessions are the same object.
     */
    private final String fixSrcIdentifier = UUID.randomUUID().toString();

    // dst
    private final XzwoSystemSession fixDstSession;
    private final ResName fixDstName;
    /**
     * Counterpart identifier for the destination stream's open, write and close calls.
     */
    private final String fixDstIdentifier = UUID.randomUUID().toString();

    // options
    private final ResFileCopierOptions fixOptions;

    // int
    private boolean intReadingStreamOpened;
    /**
     * Together with the reading flag above, this is set by OpeningStreamsState and read by
     * ClosingStreamsState to decide which streams need closing. Both flags stay false if the copy
     * fails before the streams are opened.
     */
    private boolean intWritingStreamOpened;

    // ext
    private final Signal extErrorSignal = Signal.newInstance();
    /**
     * Asserted only by EndState. The error signal above is asserted by ErrorState and is followed
     * by this one once closing finishes.
     */
    private final Signal extEndSignal = Signal.newInstance();

    // pending operations
    private final ReferenceCountedPendingOperationList intPendingOperations =
        ReferenceCountedPendingOperationList.newInstance();

    private Imp( // src
        final XzwoSystemSession srcSession, final ResName srcName,
        // dst
        final XzwoSystemSession dstSession, final ResName dstName,
        // options
        final ResFileCopierOptions options,
        // traces
        final TraceAnchorFactory anchorFactory )
    {
      super( SORT, ResFileCopier.class, anchorFactory );

      // If a check here rejects its argument, no session has been retained yet, because the retain
      // calls come after all checks.
      PbArguments.checkNotNull( srcSession, "srcSession" );
      PbArguments.checkNotNull( srcName, "srcName" );
      PbArguments.checkNotNull( dstSession, "dstSession" );
      PbArguments.checkNotNull( dstName, "dstName" );
      PbArguments.checkNotNull( options, "options" );

      // Retains each session for the copier's lifetime; onReleaseImpl cleans both up, so these
      // retain and cleanup calls must stay paired.
      fixSrcSession = References.retain( srcSession );
      fixSrcSession.completeAnchor( isTrs.parentAnchorFactory() );
      fixSrcName = srcName;

      fixDstSession = References.retain( dstSession );
      fixDstSession.completeAnchor( isTrs.parentAnchorFactory() );
      fixDstName = dstName;

      fixOptions = options;
    }

    public boolean isError()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return extErrorSignal.isAsserted();
      }
    }

    public void addErrorSignalable( Signalable signalable )
    {
      synchronized( isMonitor )
      {
        checkReleased();
        extErrorSignal.addSignalable( signalable );
      }
    }

    public void removeErrorSignalable( Signalable signalable )
    {
      synchronized( isMonitor )
      {
        checkReleased();
        extErrorSignal.removeSignalable( signalable );
      }
    }

    public boolean isEnd()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return extEndSignal.isAsserted();
      }
    }

    public void addEndSignalable( Signalable signalable )
    {
      synchronized( isMonitor )
      {
        checkReleased();
        extEndSignal.addSignalable( signalable );
      }
    }

    public void removeEndSignalable( Signalable signalable )
    {
      synchronized( isMonitor )
      {
        checkReleased();
        extEndSignal.removeSignalable( signalable );
      }
    }

    /**
     * @see AsyncHaltTaskTemplate.Imp#startImpl()
     */
    protected void startImpl()
    {
      // Starts with the source check and schedules the task once, so runImpl executes the first
      // state. Later runs are triggered by future end signals registered by the states.
      fixStateMachine.start( new CheckingIfSrcFileExists() );
      // trigger
      isTask.schedule();
    }

    /**
     * @see AsyncHaltTaskTemplate.Imp#runImpl()
     */
    protected void runImpl()
    {
      // Each run advances the current state; a state whose futures have not ended returns and
      // waits for the next signal.
      fixStateMachine.proceed();
    }

    /**
     * @see AsyncHaltTaskTemplate.Imp#onReleaseImpl()
     */
    @Override
    protected void onReleaseImpl()
    {
      // Releases the pending-operation list and both sessions retained by the constructor before
      // the template's own release.
      References.cleanup( intPendingOperations );
      References.cleanup( fixSrcSession );
      References.cleanup( fixDstSession );
      super.onReleaseImpl();
    }

    // states

    private class CheckingIfSrcFileExists extends StateMachine.State
    {
      private PbFutureResult<Boolean, PbException> fileExistsResult;

      public void enter()
      {
        isTrs.appendFmt( getClass(), "enter",
            "Checking if source file exists... Name: %s",
            fixSrcName );

        // Registers the task on the future so that its completion reschedules runImpl; leave
        // removes the registration once the state is left.
        fileExistsResult = fixSrcSession.res().fileExists( fixSrcName );
        fileExistsResult.addEndSignalable( isTask.asSignalable() );
      }

      public void execute()
      {
        // Returns without changing state until the query ends, so runs triggered by any other
        // signal do nothing here.
        if( !fileExistsResult.isEnd() )
        {
          return;
        }

        boolean exists;
        try
        {
          exists = fileExistsResult.get();
        }
        catch( PbException e )
        {
          isTrs.setNotable();
          isTrs.appendBuffer( getClass(), "execute", "Checking if source file exists failed.", e, false );
          fixStateMachine.assignState( new ErrorState() );
          return;
        }

        if( !exists )
        {
          final String pattern = "Checking if source file exists successful. Exists: %b";
          // For a missing source with isFileNotFoundMeansError set, the copy fails. Otherwise it
          // ends normally without opening any stream, so isEnd becomes true and isError stays
          // false.
          if( fixOptions.isFileNotFoundMeansError() )
          {
            isTrs.setNotable();
            isTrs.appendFmt( getClass(), "execute", pattern, exists );
            fixStateMachine.assignState( new ErrorState() );
          }
          else
          {
            isTrs.appendFmt( getClass(), "execute", pattern, exists );
            fixStateMachine.assignState( new EndState() );
          }
          return;
        }

        isTrs.appendFmt( getClass(), "execute",
            "Checking if source file exists successful. Exists: %b", exists );
        fixStateMachine.assignState( new CheckingIfDstDirectoryExistsState() );
      }

      public void leave()
      {
        fileExistsResult.removeEndSignalable( isTask.asSignalable() );
      }
    }

    private class CheckingIfDstDirectoryExistsState extends StateMachine.State
    {
      private PbFutureResult<Boolean, PbException> dirExistsResult;
      private ResName dstDirName;

      public void enter()
      {
        // Derives the parent directory by dropping the last component. For example, root plus [a,
        // b, file.txt] gives root plus [a, b], and a single-component name gives the bare root.
        ResNameComponentList.Builder components = fixDstName.getComponents().newBuilder();

        // A name with no components has no parent to check, so the state moves straight to opening
        // the streams.
        if( components.isEmpty() )
        {
          fixStateMachine.assignState( new OpeningStreamsState() );
          return;
        }

        components.remove( components.size() - 1 );

        dstDirName =
            ResName.newInstance( fixDstName.getRoot(), components.build() );

        isTrs.appendFmt( getClass(), "enter",
            "Checking if destination directory exists... Name: %s",
            dstDirName );

        dirExistsResult = fixDstSession.res().fileExists( dstDirName );
        dirExistsResult.addEndSignalable( isTask.asSignalable() );
      }

      public void execute()
      {
        if( !dirExistsResult.isEnd() )
        {
          return;
        }

        boolean exists;
        try
        {
          exists = dirExistsResult.get();
        }
        catch( PbException e )
        {
          isTrs.setNotable();
          isTrs.appendBuffer( getClass(), "execute", "Checking if destination directory exists failed.", e, false );
          fixStateMachine.assignState( new ErrorState() );
          return;
        }

        if( !exists )
        {
          final String pattern = "Checking if destination directory exists successful. Exists: %b";
          // If the directory is missing, it is created when isCreateDirectories is set. Otherwise
          // the copy fails before any stream is opened.
          if( fixOptions.isCreateDirectories() )
          {
            isTrs.appendFmt( getClass(), "execute", pattern, exists );
            fixStateMachine.assignState( new CreatingDirectoriesState( dstDirName ) );
          }
          else
          {
            isTrs.setNotable();
            isTrs.appendFmt( getClass(), "execute", pattern, exists );
            fixStateMachine.assignState( new ErrorState() );
          }
          return;
        }

        isTrs.appendFmt( getClass(), "execute",
            "Checking if destination directory exists successful. Exists: %b", exists );
        fixStateMachine.assignState( new OpeningStreamsState() );
      }

      public void leave()
      {
        dirExistsResult.removeEndSignalable( isTask.asSignalable() );
      }
    }

    private class CreatingDirectoriesState extends StateMachine.State
    {
      /**
       * Ancestor paths still to be created, in order. The head is removed only after its creation
       * reports true.
       */
      private final ResNameList.Builder directoriesToCreate;
      private PbFutureResult<Boolean, PbException> fileCreateDirectoryResult;

      /**
       * For dstDirName root plus [a, b], the list becomes [a] and then [a, b]. A root-only name
       * yields an empty list, and execute then goes straight to opening the streams.
       */
      private CreatingDirectoriesState( final ResName dstDirName )
      {
        directoriesToCreate =
            ResNameList.Builder.newInstance( dstDirName.getComponents().size() );

        ResNameComponentList.Builder components =
            ResNameComponentList.Builder.newInstance( dstDirName.getComponents().size() );

        // every ancestor path of the destination directory, outermost first
        for( ResNameComponent dstNameDirComponent : dstDirName.getComponents() )
        {
          components.add( dstNameDirComponent );
          directoriesToCreate.add( ResName.newInstance( dstDirName.getRoot(), components.build() ) );
        }
      }

      /**
       * Creates one directory at a time and resumes here on each run. A non-null
       * fileCreateDirectoryResult means a request for the head is in flight, so that request is
       * not issued twice.
       */
      public void execute()
      {
        while( !directoriesToCreate.isEmpty() )
        {
          if( fileCreateDirectoryResult == null )
          {
            ResName directoryToCreate = directoriesToCreate.get( 0 );

            isTrs.appendFmt( getClass(), "execute",
                "Creating directory... Name: %s",
                directoryToCreate );

            fileCreateDirectoryResult = fixDstSession.res().fileCreateDirectory( directoryToCreate );
            fileCreateDirectoryResult.addEndSignalable( isTask.asSignalable() );
          }

          if( !fileCreateDirectoryResult.isEnd() )
          {
            return;
          }

          boolean created;
          try
          {
            created = fileCreateDirectoryResult.get();
          }
          catch( PbException e )
          {
            isTrs.setNotable();
            isTrs.appendBuffer( getClass(), "execute", "Creating directory failed.", e, false );
            fixStateMachine.assignState( new ErrorState() );
            return;
          }
          finally
          {
            // Cleared in finally so that the next loop pass or a later run issues a request for
            // the next head, and so that leave only unregisters from a pending future.
            fileCreateDirectoryResult = null;
          }

          // A false result without an exception still fails the copy.
          if( !created )
          {
            isTrs.setNotable();
            isTrs.append( getClass(), "execute",
                "Creating directory successful. Created: false" );
            fixStateMachine.assignState( new ErrorState() );
            return;
          }

          directoriesToCreate.remove( 0 );
          isTrs.append( getClass(), "execute", "Creating directory successful." );
        }

        fixStateMachine.assignState( new OpeningStreamsState() );
      }

      public void leave()
      {
        if( fileCreateDirectoryResult != null )
        {
          fileCreateDirectoryResult.removeEndSignalable( isTask.asSignalable() );
        }
      }
    }

    private class OpeningStreamsState extends StateMachine.State
    {
      private PbFutureResult<Boolean, PbException> fileStreamOpenReadResult;
      private PbFutureResult<Boolean, PbException> fileStreamOpenWriteResult;

      public void enter()
      {
        isTrs.appendFmt( getClass(), "enter",
            "Opening reading stream... Identifier: %s, Name: %s",
            fixSrcIdentifier, fixSrcName );

        // Both opens are started at once and awaited together, so the open result for each stream
        // is later inspected.
        fileStreamOpenReadResult = fixSrcSession.res().fileStreamOpenRead( fixSrcIdentifier, fixSrcName );
        fileStreamOpenReadResult.addEndSignalable( isTask.asSignalable() );

        isTrs.appendFmt( getClass(), "enter",
            "Opening writing stream... Identifier: %s, Name: %s",
            fixDstIdentifier, fixDstName );

        fileStreamOpenWriteResult = fixDstSession.res().fileStreamOpenWrite( fixDstIdentifier, fixDstName );
        fileStreamOpenWriteResult.addEndSignalable( isTask.asSignalable() );
      }

      public void execute()
      {
        // Waits for both futures, so it is known whether the writing stream opened before any
        // error path reaches ClosingStreamsState.
        if( !fileStreamOpenReadResult.isEnd() || !fileStreamOpenWriteResult.isEnd() )
        {
          return;
        }

        try
        {
          intReadingStreamOpened = fileStreamOpenReadResult.get();
        }
        catch( PbException e )
        {
          isTrs.setNotable();
          isTrs.appendBuffer( getClass(), "execute", "Opening reading stream failed.", e, false );
          // The read side failed, but the write side may have opened. Inspecting it sets
          // intWritingStreamOpened, so closing still closes the destination stream.
          inspectWritingStreamOpened();
          fixStateMachine.assignState( new ErrorState() );
          return;
        }

        if( !intReadingStreamOpened )
        {
          isTrs.setNotable();
          isTrs.appendFmt( getClass(), "execute",
              "Opening reading stream failed. Success: %b", intReadingStreamOpened );
          inspectWritingStreamOpened();
          fixStateMachine.assignState( new ErrorState() );
          return;
        }
        isTrs.append( getClass(), "execute", "Opening reading stream successful." );

        // Reached only with the reading flag true, so a write-side failure below still leaves the
        // source stream to be closed.
        try
        {
          intWritingStreamOpened = fileStreamOpenWriteResult.get();
        }
        catch( PbException e )
        {
          isTrs.setNotable();
          isTrs.appendBuffer( getClass(), "execute", "Opening writing stream failed.", e, false );
          fixStateMachine.assignState( new ErrorState() );
          return;
        }

        if( !intWritingStreamOpened )
        {
          isTrs.setNotable();
          isTrs.appendFmt( getClass(), "execute",
              "Opening writing stream failed. Success: %b", intWritingStreamOpened );
          fixStateMachine.assignState( new ErrorState() );
          return;
        }
        isTrs.append( getClass(), "execute", "Opening writing stream successful." );

        fixStateMachine.assignState( new StreamingState() );
      }

      public void leave()
      {
        fileStreamOpenReadResult.removeEndSignalable( isTask.asSignalable() );
        fileStreamOpenWriteResult.removeEndSignalable( isTask.asSignalable() );
      }

      /**
       * Records the write open result without failing again. An exception counts as not opened and
       * is only traced, because the caller goes to ErrorState anyway.
       */
      private void inspectWritingStreamOpened()
      {
        try
        {
          intWritingStreamOpened = fileStreamOpenWriteResult.get();
        }
        catch( PbException e )
        {
          intWritingStreamOpened = false;
          isTrs.appendBuffer( getClass(), "execute", "Opening writing stream failed.", e, false );
        }
      }
    }

    private class StreamingState extends StateMachine.State
    {
      /**
       * Maximum bytes requested per read, taken from the options' buffer size via intValue.
       */
      private final PbLongUnsigned bufferSize;
      private PbFutureResult<ResFileStreamReadResult, PbException> fileStreamReadResult;
      private PbFutureResult<ResFileStreamWriteResult, PbException> fileStreamWriteResult;
      private ResFileStreamReadResult readResult;
      private ResFileStreamWriteResult writeResult;

      private StreamingState()
      {
        bufferSize = PbLongUnsigned.valueOf( fixOptions.getBufferSize().intValue() );
      }

      public void execute()
      {
        // Halt is checked only when execute starts. It closes the streams without asserting the
        // error signal, and leave unregisters from any pending read or write future.
        if( extHalt )
        {
          isTrs.append( getClass(), "execute", "Streaming aborted." );
          fixStateMachine.assignState( new ClosingStreamsState() );
          return;
        }

        // Each pass reads one chunk and then writes it. readResult is a field, so a run resumed
        // while a write is pending still has the chunk's source-end flag for the loop test.
        do
        {
          // A pending write means the read for this chunk has already completed, so reading is
          // skipped until the write ends.
          if( fileStreamWriteResult == null )
          {
            if( fileStreamReadResult == null )
            {
              fileStreamReadResult = fixSrcSession.res().fileStreamRead( fixSrcIdentifier, bufferSize );
              fileStreamReadResult.addEndSignalable( isTask.asSignalable() );
            }

            if( !fileStreamReadResult.isEnd() )
            {
              return;
            }

            try
            {
              readResult = fileStreamReadResult.get();
            }
            catch( PbException e )
            {
              isTrs.setNotable();
              isTrs.appendBuffer( getClass(), "execute", "Reading stream failed.", e, false );
              fixStateMachine.assignState( new ErrorState() );
              return;
            }
            finally
            {
              // Cleared in finally so that the next pass issues a new read and leave sees no
              // pending read.
              fileStreamReadResult = null;
            }

            if( readResult.isByteSourceError() )
            {
              isTrs.setNotable();
              isTrs.appendFmt( getClass(), "execute", "Reading stream failed. Byte source error occurred." );
              fixStateMachine.assignState( new ErrorState() );
              return;
            }

            isTrs.appendFmt( getClass(), "execute", "Bytes read: %d", readResult.getBuffer().size() );

            // An empty chunk is not written. continue jumps to the loop test, so an empty final
            // chunk ends streaming and an empty chunk without source end issues another read.
            if( readResult.getBuffer().isEmpty() )
            {
              continue;
            }

            fileStreamWriteResult = fixDstSession.res().fileStreamWrite( fixDstIdentifier, readResult.getBuffer() );
            fileStreamWriteResult.addEndSignalable( isTask.asSignalable() );
          }

          if( !fileStreamWriteResult.isEnd() )
          {
            return;
          }

          try
          {
            writeResult = fileStreamWriteResult.get();
          }
          catch( PbException e )
          {
            isTrs.setNotable();
            isTrs.appendBuffer( getClass(), "execute", "Writing stream failed.", e, false );
            fixStateMachine.assignState( new ErrorState() );
            return;
          }
          finally
          {
            fileStreamWriteResult = null;
          }

          if( writeResult.isByteSinkError() )
          {
            isTrs.setNotable();
            isTrs.appendFmt( getClass(), "execute", "Writing stream failed. Byte sink error occurred." );
            fixStateMachine.assignState( new ErrorState() );
            return;
          }

          // The destination reporting its end while chunks are still being copied counts as a
          // failure.
          if( writeResult.isByteSinkEnd() )
          {
            isTrs.setNotable();
            isTrs.appendFmt( getClass(), "execute", "Writing stream failed. Unexpected byte sink end occurred." );
            fixStateMachine.assignState( new ErrorState() );
            return;
          }

          // For example, with buffer size 4 and reads of 4 bytes, 4 bytes and then 2 bytes flagged
          // as source end, three writes occur and the loop exits after the third.
          PbAsserts.assertNotNull( readResult, "readResult" );
          isTrs.appendFmt( getClass(), "execute", "Bytes written: %d", readResult.getBuffer().size() );
        }
        while( !readResult.isByteSourceEnd() );

        // The source end has been reached and the last chunk written; closing follows, as on the
        // halt and error paths.
        fixStateMachine.assignState( new ClosingStreamsState() );
      }

      public void leave()
      {
        if( fileStreamReadResult != null )
        {
          fileStreamReadResult.removeEndSignalable( isTask.asSignalable() );
        }

        if( fileStreamWriteResult != null )
        {
          fileStreamWriteResult.removeEndSignalable( isTask.asSignalable() );
        }
      }
    }

    private class ErrorState extends StateMachine.State
    {
      public void execute()
      {
        // Asserts only the error signal. The streams are still closed and EndState then asserts
        // end, so observers of end should check isError.
        extErrorSignal.setAsserted();
        fixStateMachine.assignState( new ClosingStreamsState() );
      }
    }

    private class ClosingStreamsState extends StateMachine.State
    {
      private PbFutureResult<Boolean, PbException> fileStreamCloseReadResult;
      private PbFutureResult<Boolean, PbException> fileStreamCloseWriteResult;

      public void enter()
      {
        // Only streams whose open result was true are closed. With neither flag set, both futures
        // stay null and execute moves on at once.
        if( intReadingStreamOpened )
        {
          isTrs.appendFmt( getClass(), "enter",
              "Closing reading stream... Identifier: %s",
              fixSrcIdentifier );

          fileStreamCloseReadResult = fixSrcSession.res().fileStreamClose( fixSrcIdentifier );
          fileStreamCloseReadResult.addEndSignalable( isTask.asSignalable() );
        }

        if( intWritingStreamOpened )
        {
          isTrs.appendFmt( getClass(), "enter",
              "Closing writing stream... Identifier: %s",
              fixDstIdentifier );

          fileStreamCloseWriteResult = fixDstSession.res().fileStreamClose( fixDstIdentifier );
          fileStreamCloseWriteResult.addEndSignalable( isTask.asSignalable() );
        }
      }

      public void execute()
      {
        // Waits until every close that was started has ended; a null future counts as done.
        if( ( fileStreamCloseReadResult != null && !fileStreamCloseReadResult.isEnd() )
            || ( fileStreamCloseWriteResult != null && !fileStreamCloseWriteResult.isEnd() ) )
        {
          return;
        }

        // Close failures are only traced and do not assert the error signal, so a fully streamed
        // copy still ends without error even if a close fails.
        boolean success = true;

        // read result
        if( fileStreamCloseReadResult != null )
        {
          PbException exception = null;
          try
          {
            success = fileStreamCloseReadResult.get();
          }
          catch( PbException e )
          {
            exception = e;
          }
          if( exception != null )
          {
            isTrs.setNotable();
            isTrs.appendBuffer( getClass(), "execute", "Closing reading stream failed.", exception, false );
          }
          else if( !success )
          {
            isTrs.setNotable();
            isTrs.appendFmt( getClass(), "execute",
                "Closing reading stream failed. Success: %b", success );
          }
          else
          {
            isTrs.append( getClass(), "execute", "Closing reading stream successful." );
          }
        }

        // write result
        if( fileStreamCloseWriteResult != null )
        {
          PbException exception = null;
          try
          {
            // success carries over from the read side. It is reassigned here, and it keeps its old
            // value only when get throws, which the exception branch handles first.
            success = fileStreamCloseWriteResult.get();
          }
          catch( PbException e )
          {
            exception = e;
          }
          if( exception != null )
          {
            isTrs.setNotable();
            isTrs.appendBuffer( getClass(), "execute", "Closing writing stream failed.", exception, false );
          }
          else if( !success )
          {
            isTrs.setNotable();
            isTrs.appendFmt( getClass(), "execute",
                "Closing writing stream failed. Success: %b", success );
          }
          else
          {
            isTrs.append( getClass(), "execute", "Closing writing stream successful." );
          }
        }

        // Moves to EndState whatever the close outcomes were.
        fixStateMachine.assignState( new EndState() );
      }

      public void leave()
      {
        if( fileStreamCloseReadResult != null )
        {
          fileStreamCloseReadResult.removeEndSignalable( isTask.asSignalable() );
        }

        if( fileStreamCloseWriteResult != null )
        {
          fileStreamCloseWriteResult.removeEndSignalable( isTask.asSignalable() );
        }
      }
    }

    private class EndState extends StateMachine.State
    {
      public void execute()
      {
        // Asserts end and halts the task; this is the only place the end signal is asserted.
        extEndSignal.setAsserted();
        haltTask();
      }
    }
  }
}
