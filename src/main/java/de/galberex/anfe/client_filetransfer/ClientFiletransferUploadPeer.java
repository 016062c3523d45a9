/*
 * Relays one client file upload to an RPC session by buffering it in memory and reporting its
 * progress as events. The public class is a reference-counted front that forwards to the inner
 * Imp. Imp runs a task with a two-state machine: UploadingState sends progress at most every 500
 * ms and, once the connection ends, keeps the received buffer or reports an error. EndState then
 * sends a finished event, cleans up the connection and halts the task. Releasing the front calls
 * halt, which makes the next task run report an error and go to EndState.
 */
package de.galberex.anfe.client_filetransfer;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.concurrent.TimeUnit;

/**
 * Each public method checks for release under the monitor and then delegates to Imp.
 */
public final class ClientFiletransferUploadPeer extends BaseReferenceCountedObject
{
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance
      (AnynodefeModule.INSTANCE, ClientFiletransferUploadPeer.class);

  //
  // MEMBER ACCESS
  //
  //

  private final Imp imp;

  //
  // CONSTRUCTION
  //
  //

  public static ClientFiletransferUploadPeer newInstance
      (IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession)
  {
    // With an empty factory, Imp links no trace anchor at construction; completeAnchor can attach
    // one later.
    return newInstance(idBasedFileUploadConnection, eventTransferSession, PbOptional.empty());
  } // newInstance()

  public static ClientFiletransferUploadPeer newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection,
      RpcServerClientSession eventTransferSession, TraceAnchorFactory anchorFactory)
  {
    return newInstance(idBasedFileUploadConnection, eventTransferSession, PbOptional.of(anchorFactory));
  } // newInstance()

  public static ClientFiletransferUploadPeer newInstance
      (IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession,
      PbOptional<TraceAnchorFactory> anchorFactory)
  {
    // Creating a peer starts the upload task at once, because Imp.newInstance calls start before
    // returning.
    return new ClientFiletransferUploadPeer(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
  } // newInstance()

  private ClientFiletransferUploadPeer(IdBasedFileUploadConnection idBasedFileUploadConnection,
      RpcServerClientSession eventTransferSession, PbOptional<TraceAnchorFactory> anchorFactory)
  {
    super(SORT);
    //
    imp = Imp.newInstance(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
  } // ClientFiletransferUploadPeer()

  //
  // INTERFACE METHODS
  //
  //

  public void completeAnchor(TraceAnchorFactory anchorFactory)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      //
      imp.completeAnchor(anchorFactory);
    }
  } // completeAnchor()

  /**
   * Stays empty until the upload ends with a received buffer; it is not set on the error paths.
   */
  public PbOptional<PbBuffer> getData()
  {
    synchronized (isMonitor)
    {
      checkReleased();
      //
      return imp.getJsonData();
    }
  } // getData()

  //
  // PROTECTED BASE CLASS METHODS
  //
  //

  @Override
  protected void onRelease()
  {
    // Halting comes before the cleanup, so the task still sees the halt flag on its next run.
    imp.halt();
    //
    References.cleanup(imp);
  } // onRelease()

  //
  //
  //

  static final class Imp extends BaseReferenceCountedObject
  {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance
        (AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Sent with the file identifier and the status store each time the reported status changes.
     */
    private static final RpcEventName CLIENT_FILETRANSFER_UPLOAD_STATUS_EVENT_NAME = RpcEventName
        .newInstance("ANYNODEFE_CLIENT_FILETRANSFER_UPLOAD_STATUS");
    /**
     * Sent once, from EndState, after the last status event.
     */
    private static final RpcEventName CLIENT_FILETRANSFER_UPLOAD_FINISHED_EVENT_NAME = RpcEventName
        .newInstance("ANYNODEFE_CLIENT_FILETRANSFER_UPLOAD_FINISHED");

    //
    // MEMBER ACCESS
    //
    //

    private final TraceStream isTrs = Trace.newStream(ClientFiletransferUploadPeer.class);
    /**
     * Runs TaskFunc whenever the task is scheduled or signalled, for example by the connection's
     * end or by halt.
     */
    private final Task isTask = Task.newInstance(new TaskFunc());

    // File Manager Parameters
    private final int fixFileIdentifier;
    /**
     * Memory-buffered view of the upload, capped at 10 * 1024 * 1024 = 10,485,760 bytes; it is
     * owned here and cleaned up in EndState.
     */
    private final MemoryFileUploadConnection fixConnection;
    /**
     * Retained in the constructor and released in onRelease.
     */
    private final RpcServerClientSession fixEventTransferSession;

    // Task Parameters
    private final StateMachine fixStateMachine = StateMachine.newInstance();
    /**
     * While this timer is scheduled, UploadingState skips progress reports, which keeps them to at
     * most one per 500 ms.
     */
    private final Timer fixStatusTimer = isTask.newTimer();

    // Process Data
    private ClientFiletransferUploadStatus intStatus = ClientFiletransferUploadStatus.getDefaultInstance();
    /**
     * Written only by UploadingState once the connection has ended with a buffer.
     */
    private PbOptional<PbBuffer> extData = PbOptional.empty();

    // Synchronization (External Members)
    private boolean extHalt;

    //
    // CONSTRUCTION
    //
    //

    public static Imp newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection,
        RpcServerClientSession eventTransferSession, PbOptional<TraceAnchorFactory> anchorFactory)
    {
      final Imp instance;
      //
      instance = new Imp(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
      // start runs only after the constructor, so the task closure and first state are set on a
      // fully built object.
      instance.start();
      //
      return instance;
    } // newInstance()

    private Imp(IdBasedFileUploadConnection idBasedFileUploadConnection,
        RpcServerClientSession eventTransferSession, PbOptional<TraceAnchorFactory> anchorFactory)
    {
      super(SORT);
      //
      PbArguments.checkNotNull(idBasedFileUploadConnection, "idBasedFileUploadConnection");
      PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
      // The optional itself may not be null, though it may be empty.
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      //
      if (anchorFactory.isPresent()) anchorFactory.get().createAndComplete(isTrs);
      //
      fixFileIdentifier = idBasedFileUploadConnection.getFileIdentifier();
      // The trace stream's parent anchor factory is passed in, so the connection's traces hang
      // under this upload's stream.
      fixConnection = MemoryFileUploadConnection.newInstance(idBasedFileUploadConnection,
          PbIntUnsigned.valueOf(10 * 1024 * 1024), isTrs.parentAnchorFactory());
      // Retained because events are still sent from task runs after the caller's reference may be
      // gone.
      fixEventTransferSession = References.retain(eventTransferSession);
      //
      isTrs.setProperty("identifier",  fixFileIdentifier);
    } // Imp()

    //
    //
    //

    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      //
      synchronized (isMonitor)
      {
        checkReleased();
        //
        anchorFactory.createAndComplete(isTrs);
      }
    } // completeAnchor()

    //
    //
    //

    public PbOptional<PbBuffer> getJsonData()
    {
      synchronized (isMonitor)
      {
        checkReleased();
        //
        return extData;
      }
    } // getJsonData()

    //
    //
    //

    public void halt()
    {
      synchronized (isMonitor)
      {
        checkReleased();
        //
        PbAsserts.assertFalse(extHalt, "extHalt");
        extHalt = true;
        //
        isTrs.append(getClass(), "halt", "Initiate Halt...");
        // Schedules a task run so the flag is acted on even if no upload activity is pending.
        isTask.schedule();
      }
    } // halt()

    //
    // PROTECTED BASE CLASS METHODS
    //
    //

    @Override
    protected void onRelease()
    {
      synchronized (isMonitor)
      {
        isTrs.append(getClass(), "onRelease", "Release");
        //
        References.cleanup(fixEventTransferSession);
        References.cleanup(fixStatusTimer);
        //
        References.cleanup(isTrs);
      }
    } // onRelease()

    //
    // PRIVATE METHODS
    //
    //

    private void start()
    {
      // The closure and the first state must be set before scheduling, because the first run calls
      // proceed on the state machine.
      isTask.setClosure(this);
      fixStateMachine.start(new UploadingState());
      isTask.schedule();
    } // start()

    //
    //
    //

    private void externalizeStatus(ClientFiletransferUploadStatus status)
    {
      // Sends nothing when the status equals the last one. For example, two timer periods with the
      // same byte count give identical text and so one event. The first UPLOADING status always
      // differs from the default IDLE with "" and is therefore sent.
      if (!intStatus.equals(status))
      {
        intStatus = status;
        //
        isTrs.setProperty("status", intStatus.store());
        //
        final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
        payloadBuilder.setValueInt("identifier", fixFileIdentifier);
        payloadBuilder.setStore("status", intStatus.store());
        //
        fixEventTransferSession.send(CLIENT_FILETRANSFER_UPLOAD_STATUS_EVENT_NAME, payloadBuilder.build());
      }
    } // externalizeStatus()

    //
    //
    //

    private void externalizeFinished()
    {
      // Carries only the identifier; the outcome was already sent as the last status event.
      final PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
      payloadBuilder.setValueInt("identifier", fixFileIdentifier);
      //
      fixEventTransferSession.send(CLIENT_FILETRANSFER_UPLOAD_FINISHED_EVENT_NAME, payloadBuilder.build());
    } // externalizeFinished()

    //
    //
    //

    private final class TaskFunc implements Task.TaskFunction
    {
      @Override
      public void run(Task task)
      {
        synchronized (isMonitor)
        {
          checkReleased();
          //
          if (extHalt)
          {
            // A halt overrides whatever state is current: it reports ERROR and switches to
            // EndState, and the proceed below then runs it.
            externalizeStatus(ClientFiletransferUploadStatus.newInstance(ClientFiletransferUploadState.ERROR,
                "Upload failed: Service unavailable."));
            fixStateMachine.assignState(new EndState());
          }
          //
          fixStateMachine.proceed();
        }
      } // run()
    } // TaskFunc

    //
    //
    //

    private class UploadingState extends StateMachine.State
    {
      @Override
      public void enter()
      {
        // Makes the connection's end signal the task, so execute runs promptly when the upload
        // stops.
        fixConnection.addEndSignalable(isTask.asSignalable());
      } // enter()

      @Override
      public void execute()
      {
        // Update Status...

        if (!fixStatusTimer.isScheduled())
        {
          // The total may be unknown. With a total of 2097152 and 1048576 uploaded, the text is
          // "Uploading: 1048576 / 2097152 Bytes"; without a total it is "Uploading: 1048576
          // Bytes".
          final PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
          final PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();
          //
          if (totalBytes.isPresent())
          {
            externalizeStatus(ClientFiletransferUploadStatus.newInstance(ClientFiletransferUploadState.UPLOADING,
                String.format("Uploading: %d / %d Bytes", uploadedBytes.longValue(),
                totalBytes.get().longValue())));
          }
          else externalizeStatus(ClientFiletransferUploadStatus.newInstance(ClientFiletransferUploadState.UPLOADING,
              String.format("Uploading: %d Bytes", uploadedBytes.longValue())));
          //
          fixStatusTimer.schedule(500, TimeUnit.MILLISECONDS);
        }

        // Check End Condition...

        if (!fixConnection.isEnd()) return;

        // Read only after isEnd, since the buffer is complete only then.
        final PbOptional<PbBuffer> fileBuffer = fixConnection.getReceiveBuffer();

        // A missing buffer is reported as canceled or over the 10,485,760-byte limit; these two
        // causes are not told apart.
        if (!fileBuffer.isPresent())
        {
          isTrs.setNotable();
          isTrs.append(getClass(), "execute", "File buffer not present.");
          externalizeStatus(ClientFiletransferUploadStatus.newInstance(ClientFiletransferUploadState.ERROR,
              "Upload failed: Canceled or maximum file size exceeded."));
          fixStateMachine.assignState(new EndState());
          return;
        }

        // Construct and check data...

        extData = fileBuffer;

        if (!extData.isPresent())
        {
          isTrs.setNotable();
          isTrs.appendBuffer(getClass(), "execute", "Invalid data.", fileBuffer.get(), false);
          externalizeStatus(ClientFiletransferUploadStatus.newInstance(ClientFiletransferUploadState.ERROR,
              "Upload failed: Invalid data."));
          fixStateMachine.assignState(new EndState());
          return;
        }

        // The full buffer is written to the trace, not only its size.
        isTrs.appendBuffer(getClass(), "execute", "Upload completed.", extData.get(), false);

        // The final status goes out before EndState sends the finished event, so clients receive
        // the outcome first.
        externalizeStatus
            (ClientFiletransferUploadStatus.newInstance(ClientFiletransferUploadState.UPLOAD_COMPLETED,
            "Upload completed."));

        // Each exit path of execute assigns EndState, so the task always ends through the same
        // cleanup.
        fixStateMachine.assignState(new EndState());
      }

      @Override
      public void leave()
      {
        // Undoes what enter set up, so that after this state ends neither the timer nor the
        // connection's end triggers the task.
        fixStatusTimer.unschedule();
        fixConnection.removeEndSignalable(isTask.asSignalable());
      } // leave()
    } // UploadingState

    //
    //
    //

    private class EndState extends StateMachine.State
    {
      @Override
      public void execute()
      {
        // Sent on every path into EndState, whether after success, an error or a halt.
        externalizeFinished();
        // The memory connection is no longer needed once its buffer has been taken into extData or
        // judged missing.
        References.cleanup(fixConnection);
        //
        isTrs.append(getClass(), "execute", "Task halt.");
        // Halting the task stops further runs of TaskFunc, so the state machine stays in EndState.
        isTask.halt();
      } // execute()
    } // EndState
  } // Imp
}
