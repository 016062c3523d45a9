/*
 * Runs an asynchronous task that copies an HTTP request body, buffer by buffer, into a bounded
 * IpcxBufferQueue that consumers take from. The public class is a reference-counted wrapper that
 * delegates to the private Imp, which owns the connection and the queue. startImpl registers the
 * task on the connection's error, end and receive-finished signals and schedules it. runImpl
 * loops: it receives a buffer, offers it to the queue, and returns early to wait on an alertable
 * when no data has arrived or the queue is full. When receiving is finished it closes the queue,
 * or closes it with an error on failure, and then halts the task. onReleaseImpl removes every
 * registration and releases the connection.
 */
package de.galberex.ipcx_rest;

import de.galberex.ipcx.IpcxBufferProducer;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;

public final class IpcxRestHttpRequestBufferProducer extends AsyncHaltTaskTemplate implements IpcxBufferProducer {


  /*
  Newer.
   */

  public static IpcxRestHttpRequestBufferProducer newInstance(WebServerConnection request, PbIntPositive bufferQueueSize, TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(request, bufferQueueSize, anchorFactory);
    try {
      return new IpcxRestHttpRequestBufferProducer(imp);
    } finally {
      // Releases this method's own reference to imp in every case, including when the wrapper
      // constructor throws.
      References.cleanup(imp);
    }
  }


  /*
  IpcxBufferProducer.
   */

  @Override
  public IpcxBufferQueue getBufferQueue() {
    synchronized (isMonitor) {
      // Both the check and the delegation run under the monitor, so a release cannot happen
      // between them.
      checkReleased();
      return imp().getBufferQueue();
    }
  }


  /*
  Object.
   */

  public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE, IpcxRestHttpRequestBufferProducer.class);

  private IpcxRestHttpRequestBufferProducer(Imp imp) {
    super(SORT, imp);
  }


  /*
  Helpers.
   */

  private Imp imp() {
    // The base field is of another static type, so the double cast is needed to reach the Imp
    // methods.
    return (Imp) (Object) imp;
  }

  private static final class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxBufferProducer {


    /*
    Object.
     */

    public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE, Imp.class);

    private Imp(WebServerConnection request, PbIntPositive bufferQueueSize, TraceAnchorFactory anchorFactory) {
      super(SORT, IpcxRestHttpRequestBufferProducer.class, anchorFactory);

      PbArguments.checkNotNull(request, "request");
      PbArguments.checkNotNull(bufferQueueSize, "bufferQueueSize");

      // The connection is retained here and released in onReleaseImpl.
      fixRequest = References.retain(request);
      fixRequest.completeAnchor(isTrs.parentAnchorFactory());
      // The queue holds at most bufferQueueSize buffers before offer starts to refuse.
      fixBufferQueue = IpcxBufferQueue.newInstance(bufferQueueSize);

    }

    private final WebServerConnection fixRequest;

    private final IpcxBufferQueue fixBufferQueue;


    /*
    IpcxBufferProducer.
     */

    @Override
    public IpcxBufferQueue getBufferQueue() {
      synchronized (isMonitor) {
        checkReleased();
        return fixBufferQueue;
      }
    }


    /*
    AsyncHaltTaskTemplate.Imp.
     */

    @Override
    protected void startImpl() {
      // Error, end and receive-finished each reschedule the task, so runImpl sees the new state.
      // The final schedule starts the first run.
      fixRequest.addErrorSignalable(isTask.asSignalable());
      fixRequest.addEndSignalable(isTask.asSignalable());
      fixRequest.addReceiveFinishedSignalable(isTask.asSignalable());
      isTask.schedule();
    }

    @Override
    protected void onReleaseImpl() {
      // The two alertables may have been added by runImpl while waiting, so they are removed here
      // too, before the connection is cleaned up.
      fixBufferQueue.removeCanOfferAlertable(isTask.asAlertable());
      fixRequest.removeReceiveReadyAlertable(isTask.asAlertable());
      fixRequest.removeErrorSignalable(isTask.asSignalable());
      fixRequest.removeEndSignalable(isTask.asSignalable());
      fixRequest.removeReceiveFinishedSignalable(isTask.asSignalable());
      References.cleanup(fixRequest);
    }


    /*
    Task.
     */

    private PbBuffer intBuffer;

    @Override
    protected void runImpl() {
      final String trsMethod = "runImpl";
      try {
        // Each pass checks halt and error before anything else. That way a halt, or a connection
        // error signalled while waiting, ends the run before more data is touched.
        while (true) {
          if (extHalt) {
            throw PbHaltException.newInstance();
          }
          if (fixRequest.isError()) {
            throw PbException.newInstance("HTTP request error.");
          }
          if (intBuffer == null) {
            PbBuffer buffer = fixRequest.receive();
            if (buffer.isEmpty()) {
              // An empty receive after the body has finished ends the loop normally. Without that
              // end, the task waits for the connection to become ready to receive.
              if (fixRequest.isReceiveFinished()) {
                break;
              }
              // Nothing received yet, run again once the request is ready to receive.
              fixRequest.addReceiveReadyAlertable(isTask.asAlertable());
              return;
            }
            this.intBuffer = buffer;
            isTrs.appendFmt(getClass(), trsMethod, "Buffer received: %d byte(s)", intBuffer.size());
          }
          // Queue full, run again once it can take the buffer.
          if (!fixBufferQueue.offer(intBuffer)) {
            fixBufferQueue.addCanOfferAlertable(isTask.asAlertable());
            return;
          }
          isTrs.append(getClass(), trsMethod, "Buffer offered.");
          this.intBuffer = null;
          // Stops right after offering the last buffer, so the queue is closed without another
          // empty receive.
          if (fixRequest.isReceiveFinished()) {
            break;
          }
        }
        // Normal end: closing the queue tells consumers that no more buffers will come.
        fixBufferQueue.close();
      } catch (PbException e) {
        // Any PbException from the loop, including the request-error case, closes the queue with a
        // wrapping error so consumers see the cause.
        fixBufferQueue.closeWithError(
            PbException.newInstance(
                "Producing buffers from HTTP request body failed.",
                e));
      }
      // Reached only after the queue has been closed. The early returns while waiting skip it,
      // because the task runs again later.
      haltTask();
    }

  }

}
