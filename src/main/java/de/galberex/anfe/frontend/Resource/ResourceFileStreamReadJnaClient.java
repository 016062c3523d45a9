/*
 * Streams a resource file's bytes to a consumer as a queue of buffers filled by a background task.
 * The outer reference-counted client wraps each call in its own monitor and released check and
 * forwards it to Imp. Imp owns the queue, an alert for buffers being available, and signals for
 * all data available, error and end. Imp's task checks the name, opens a byte source and enqueues
 * buffers until the source ends, pausing on a barrier while the queue holds maxQueueSize buffers;
 * read() dequeues and lifts that barrier. Releasing the client interrupts the task and cleans up
 * Imp.
 */
package de.galberex.anfe.frontend.Resource;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.base.Barrier;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_jna.pb.io.JnaPbByteSource;
import de.galberex.xzwo_jna.res.JnaResFile;
import de.galberex.xzwo_jna.res.JnaResName;

import java.util.LinkedList;

public final class ResourceFileStreamReadJnaClient extends BaseReferenceCountedObject implements
    ResourceFileStreamReadClient {

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ResourceFileStreamReadJnaClient.class);

  public static ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> newInstance(
      ResourceFileStreamReadJnaOptions options,
      TraceAnchorFactory anchorFactory) {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");

    final ResourceFileStreamReadJnaClient instance = new ResourceFileStreamReadJnaClient(options, anchorFactory);
    try {
      // The result is handed back already completed, and the raw cast widens the type from the
      // concrete class to the interface. The finally cleans up the local reference whether the
      // wrapping succeeds or throws.
      return (ReferenceCountedFutureResult) ConstReferenceCountedFutureResult.newInstance(instance);
    }
    finally {
      References.cleanup(instance);
    }
  }

  private final Imp imp;


  private ResourceFileStreamReadJnaClient(ResourceFileStreamReadJnaOptions options, TraceAnchorFactory anchorFactory) {
    super(SORT);

    // Imp schedules its reading task inside newInstance, so reading can begin before the caller
    // even receives the future.
    this.imp = Imp.newInstance(options, anchorFactory);
  }

  @Override
  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    synchronized (isMonitor) {
      checkReleased();
      imp.completeAnchor(anchorFactory);
    }
  }

  @Override
  public PbOptional<PbBuffer> read() {
    synchronized (isMonitor) {
      checkReleased();
      return imp.read();
    }
  }

  @Override
  public boolean isAllDataRead() {
    synchronized (isMonitor) {
      checkReleased();
      return imp.isAllDataRead();
    }
  }

  @Override
  public boolean isBuffersAvailable() {
    synchronized (isMonitor) {
      checkReleased();
      return imp.isBuffersAvailable();
    }
  }

  @Override
  public void addBuffersAvailableAlertable(Alertable alertable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.addBuffersAvailableAlertable(alertable);
    }
  }

  @Override
  public void removeBuffersAvailableAlertable(Alertable alertable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.removeBuffersAvailableAlertable(alertable);
    }
  }

  /**
   * Reports only that the task has finished enqueueing; isAllDataRead also requires the consumer
   * to have drained the queue.
   */
  public boolean isAllDataAvailable() {
    synchronized (isMonitor) {
      checkReleased();
      return imp.isAllDataAvailable();
    }
  }

  @Override
  public void addAllDataAvailableSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.addAllDataAvailableSignalable(signalable);
    }
  }

  @Override
  public void removeAllDataAvailableSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.removeAllDataAvailableSignalable(signalable);
    }
  }

  @Override
  public boolean isError() {
    synchronized (isMonitor) {
      checkReleased();
      return imp.isError();
    }
  }

  @Override
  public void addErrorSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.addErrorSignalable(signalable);
    }
  }

  @Override
  public void removeErrorSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.removeErrorSignalable(signalable);
    }
  }

  @Override
  public boolean isEnd() {
    synchronized (isMonitor) {
      checkReleased();
      return imp.isEnd();
    }
  }

  @Override
  public void addEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.addEndSignalable(signalable);
    }
  }

  @Override
  public void removeEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.removeEndSignalable(signalable);
    }
  }

  @Override
  protected void onRelease() {
    // halt must run before cleanup because it calls checkReleased on Imp and writes to Imp's trace
    // stream, which Imp's onRelease cleans up.
    imp.halt();
    References.cleanup(imp);
  }

  /**
   * Holds all mutable state. Both the forwarded public calls and the worker task synchronize on
   * Imp's own monitor, which is a different object from the outer client's monitor.
   */
  public static final class Imp extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * The task is scheduled before the instance is returned, so a caller never holds an Imp that
     * hasn't started.
     */
    public static Imp newInstance(ResourceFileStreamReadJnaOptions options, TraceAnchorFactory anchorFactory) {

      Imp instance = new Imp(options, anchorFactory);
      instance.start();
      return instance;
    }

    private final TraceStream isTrs = Trace.newStream(ResourceFileStreamReadJnaClient.class);

    private final Task isTask;
    /**
     * The gate the worker passes before every chunk. The worker blocks it when the queue is full,
     * and read() unblocks it once the queue drops below the limit.
     */
    private final Barrier intWaitBarrier;

    private final Alert extBuffersAvailableAlert;
    /**
     * FIFO of filled buffers: the worker appends at the tail and read() polls the head.
     */
    private final LinkedList<PbBuffer> extAvailableBuffers;
    private final Signal extAllDataAvailableSignal;
    private final Signal extErrorSignal;
    private final Signal extEndSignal;

    private final ResourceFileStreamReadJnaOptions fixOptions;


    private Imp(ResourceFileStreamReadJnaOptions options, TraceAnchorFactory anchorFactory) {
      super(SORT);

      this.isTask = Task.newExclusiveInstance(new TaskFunc());
      this.intWaitBarrier = Barrier.newInstance(false);

      this.extBuffersAvailableAlert = Alert.newInstance();
      this.extAvailableBuffers = new LinkedList<PbBuffer>();
      this.extAllDataAvailableSignal = Signal.newInstance();
      this.extErrorSignal = Signal.newInstance();
      this.extEndSignal = Signal.newInstance();

      PbArguments.checkNotNull(options, "options");
      isTrs.setConfiguration(options.store());
      anchorFactory.createAndComplete(isTrs);

      this.fixOptions = options;
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {
        checkReleased();
        anchorFactory.createAndComplete(isTrs);
      }
    }

    public ResourceFileStreamReadJnaOptions getOptions() {
      synchronized (isMonitor) {
        checkReleased();
        return fixOptions;
      }
    }

    public PbOptional<PbBuffer> read() {
      synchronized (isMonitor) {
        checkReleased();

        // poll returns null on an empty queue, so reading with nothing queued yields an empty
        // optional rather than throwing.
        PbOptional<PbBuffer> buffer = PbOptional.ofNullable(extAvailableBuffers.poll());
        // The alert mirrors "queue non-empty", so it is unset only once the last queued buffer has
        // been taken.
        if (extAvailableBuffers.isEmpty()) {
          extBuffersAvailableAlert.unset();
        }

        // Example with maxQueueSize 1: the worker queued one buffer, found size 1 >= 1 on its next
        // iteration and blocked. This read drops the size to 0 < 1 and unblocks it, so the next
        // chunk is read.
        if (extAvailableBuffers.size() < fixOptions.getMaxQueueSize().intValue()) {
          intWaitBarrier.unblock();
        }

        return buffer;
      }
    }

    public boolean isAllDataRead() {
      synchronized (isMonitor) {
        checkReleased();
        // Example: the source ends with two buffers still queued. isAllDataAvailable is then true,
        // but this stays false until two more reads empty the queue.
        return extAvailableBuffers.isEmpty() && extAllDataAvailableSignal.isAsserted();
      }
    }

    public boolean isBuffersAvailable() {
      synchronized (isMonitor) {
        checkReleased();
        return extBuffersAvailableAlert.isSet();
      }
    }

    public void addBuffersAvailableAlertable(Alertable alertable) {
      synchronized (isMonitor) {
        checkReleased();
        extBuffersAvailableAlert.addAlertable(alertable);
      }
    }

    public void removeBuffersAvailableAlertable(Alertable alertable) {
      synchronized (isMonitor) {
        checkReleased();
        extBuffersAvailableAlert.removeAlertable(alertable);
      }
    }

    public boolean isAllDataAvailable() {
      synchronized (isMonitor) {
        checkReleased();
        return extAllDataAvailableSignal.isAsserted();
      }
    }

    public void addAllDataAvailableSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extAllDataAvailableSignal.addSignalable(signalable);
      }
    }

    public void removeAllDataAvailableSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extAllDataAvailableSignal.removeSignalable(signalable);
      }
    }

    public boolean isError() {
      synchronized (isMonitor) {
        checkReleased();
        return extErrorSignal.isAsserted();
      }
    }

    public void addErrorSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extErrorSignal.addSignalable(signalable);
      }
    }

    public void removeErrorSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extErrorSignal.removeSignalable(signalable);
      }
    }

    public boolean isEnd() {
      synchronized (isMonitor) {
        checkReleased();
        return extEndSignal.isAsserted();
      }
    }

    public void addEndSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extEndSignal.addSignalable(signalable);
      }
    }

    public void removeEndSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extEndSignal.removeSignalable(signalable);
      }
    }

    /**
     * The worker polls isInterrupted before opening the file and at the top of each chunk. Its
     * final block still asserts end after an interruption.
     */
    public void halt() {
      synchronized (isMonitor) {
        checkReleased();
        isTrs.append(getClass(), "halt", "Initiate Halt...");
        isTask.interrupt();
      }
    }

    @Override
    protected void onRelease() {
      References.cleanup(isTrs);
    }


    private void start() {
      // The closure must be set before schedule so the task holds this Imp from its first run.
      isTask.setClosure(this);
      isTask.schedule();
    }

    private final class TaskFunc implements Task.TaskFunction {

      /**
       * Every exit goes through the outer finally, which asserts end and halts the task. End
       * therefore follows an error, completion with all data, and interruption alike.
       */
      @Override
      public void run(Task task) {
        PbArguments.checkNotNull(task, "task");

        final String trsMethod = "run";

        try {
          if (isTask.isInterrupted()) {
            return;
          }

          // The resource name is encoded to a string and parsed again; an empty optional means the
          // string isn't a usable name.
          PbOptional<JnaResName> fileName = JnaResName.tryCreate(fixOptions.getResName().encode());
          try {
            // Three pre-checks follow: valid name, existing entry, not a directory. Each failure
            // asserts error under the monitor and returns without asserting all data available.
            if (!fileName.isPresent()) {
              synchronized (isMonitor) {
                isTrs.setNotable();
                isTrs.appendFmt(getClass(), trsMethod, "invalid filename: %s", fixOptions.getResName().encode());
                extErrorSignal.setAsserted();
                return;
              }
            }

            if (!JnaResFile.fileExists(fileName.get())) {
              synchronized (isMonitor) {
                isTrs.setNotable();
                isTrs.appendFmt(getClass(), trsMethod, "file does not exist: %s", fixOptions.getResName().encode());
                extErrorSignal.setAsserted();
                return;
              }
            }

            if (JnaResFile.isDirectory(fileName.get())) {
              synchronized (isMonitor) {
                isTrs.setNotable();
                isTrs.appendFmt(getClass(), trsMethod, "not file at %s", fixOptions.getResName().encode());
                extErrorSignal.setAsserted();
                return;
              }
            }

            // Opening can also fail, which leads to the else branch and another error.
            PbOptional<JnaPbByteSource> optByteStream = JnaResFile.openByteSource(fileName.get());
            if (optByteStream.isPresent()) {

              JnaPbByteSource byteStream = optByteStream.get();
              try {

                while (!byteStream.isByteSourceEnd()) {

                  if (isTask.isInterrupted()) {
                    return;
                  }

                  // A source error ends the stream with error asserted; all data available is
                  // never asserted on this path.
                  if (byteStream.isByteSourceError()) {
                    synchronized (isMonitor) {
                      isTrs.setNotable();
                      isTrs.append(getClass(), trsMethod, "error reading file.");
                      extErrorSignal.setAsserted();
                      return;
                    }
                  }

                  // Block the reader while the queue is full; read() unblocks it again.
                  synchronized (isMonitor) {
                    final int queueSize = extAvailableBuffers.size();
                    // The size test and block() sit in one monitor section that read()'s unblock
                    // also needs, so a read cannot slip between the test and the block and be
                    // lost.
                    if (queueSize >= fixOptions.getMaxQueueSize().intValue()) {
                      intWaitBarrier.block();
                    }
                  }

                  try {
                    // pass waits outside the monitor because read() needs that monitor to unblock
                    // the barrier; waiting while holding it would never return.
                    intWaitBarrier.pass();
                  }
                  catch (InterruptedException e) {
                    // The thread's interrupt flag is restored before returning, and end is still
                    // asserted by the outer finally.
                    isTrs.setNotable();
                    isTrs.append(getClass(), trsMethod, "Unexpected shutdown");
                    Thread.currentThread().interrupt();
                    return;
                  }

                  // A fresh array is allocated for each chunk, and copyOf keeps only the bytes
                  // actually read. Example: with bufferSize 1048576 and a 300000-byte file, the
                  // first chunk yields a 300000-byte PbBuffer.
                  byte[] buffer = new byte[fixOptions.getBufferSize().intValue()];
                  long readBytes = byteStream.readBytes(buffer, buffer.length);
                  // The check runs before the narrowing cast to int.
                  PbIntegers.assertOk(readBytes, "readBytes");
                  final int readBytesInt = (int) readBytes;

                  PbBuffer outputBuffer = PbBuffer.copyOf(buffer, 0, readBytesInt);

                  synchronized (isMonitor) {

                    // The copy happens outside the monitor; only the enqueue and the alert update
                    // hold it, so read() isn't held up during file I/O.
                    extAvailableBuffers.add(outputBuffer);
                    if (!extAvailableBuffers.isEmpty()) {
                      extBuffersAvailableAlert.set();
                    }
                  }
                }

                // All data available!
                synchronized (isMonitor) {
                  // Any buffers still queued keep the alert set before all data available is
                  // asserted, so consumers see both together.
                  if (!extAvailableBuffers.isEmpty()) {
                    extBuffersAvailableAlert.set();
                  }
                  extAllDataAvailableSignal.setAsserted();
                  isTrs.append(getClass(), trsMethod, "All data read.");
                  return;
                }
              }
              finally {
                // Runs on every path after a successful open, including interruption and error
                // returns.
                References.cleanup(byteStream);
              }

            }
            else {
              synchronized (isMonitor) {
                isTrs.setNotable();
                isTrs.appendFmt(getClass(), trsMethod, "Unable to open byte stream.");
                extErrorSignal.setAsserted();
                return;
              }
            }
          }
          finally {
            if (fileName.isPresent()) {
              // The name is cleaned up only when one was created; an invalid name leaves nothing
              // to release.
              References.cleanup(fileName.get());
            }
          }
        }
        finally {
          // End is asserted under the monitor together with halting the task, after any error or
          // all-data assertion made earlier in run.
          synchronized (isMonitor) {
            extEndSignal.setAsserted();
            isTask.halt();
            isTrs.append(getClass(), trsMethod, "Task halt.");
          }
        }
      }
    }
  }
}
