/*
 * Reads one resource file through the native resource layer on a background task and passes its
 * bytes to a file download connection, reporting progress through three signals. The public class
 * is a reference-counted front that checks for release under its own monitor and delegates to the
 * inner Imp, which owns the task, the trace stream and the retained connection. Creating an
 * instance schedules the task at once; it validates the file, reads it into memory in buffer-sized
 * chunks, sets the total size on the connection, then sends the chunks in order. Every task exit
 * asserts the end signal and releases the connection.
 */
package de.galberex.anfe.frontend.Resource;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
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

public final class ResourceFileToDownloadJnaClient extends
    BaseReferenceCountedObject
{
  /**
   * Holds all state; the outer monitor only guards the released check before each delegation, and
   * the Imp takes its own monitor again.
   */
  private final Imp imp;
 
  /**
   * Creating the Imp schedules the read-and-send task, so the download starts as soon as this
   * returns.
   */
  public static ResourceFileToDownloadJnaClient newInstance(
      final FileDownloadConnection fileDownloadConnection,
      final ResourceFileToDownloadJnaOptions options,
      final TraceAnchorFactory anchorFactory)
  {
    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");
    return new ResourceFileToDownloadJnaClient(fileDownloadConnection, options,
        anchorFactory);
  }

  private ResourceFileToDownloadJnaClient(
      final FileDownloadConnection fileDownloadConnection,
      final ResourceFileToDownloadJnaOptions options,
      final TraceAnchorFactory anchorFactory)
  {
    super(SORT);

    this.imp = Imp.newInstance(fileDownloadConnection, options, anchorFactory);
  }

  /**
   * Adds another trace anchor for the Imp's trace stream, linking it into the caller's trace.
   */
  public void completeAnchor(final TraceAnchorFactory anchorFactory)
  {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.completeAnchor(anchorFactory);
    }
  }

  /**
   * True once the task has handed every chunk to the connection and waited for each send; stays
   * false after any error or interruption.
   */
  public boolean isAllDataSend()
  {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.isAllDataSend();
    }
  }

  /**
   * The signalable is attached to the Imp's all-data-sent signal, which the task asserts only
   * after the last send.
   */
  public void addAllDataSendSignalable(final Signalable signalable)
  {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.addAllDataSendSignalable(signalable);
    }
  }

  public void removeAllDataSendSignalable(final Signalable signalable)
  {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.removeAllDataSendSignalable(signalable);
    }
  }

  /**
   * True when the task stopped on an invalid name, a missing file, a directory, a failed open or a
   * read error; in one run it is never asserted together with all-data-sent.
   */
  public boolean isError()
  {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.isError();
    }
  }

  public void addErrorSignalable(final Signalable signalable)
  {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.addErrorSignalable(signalable);
    }
  }

  public void removeErrorSignalable(final Signalable signalable)
  {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.removeErrorSignalable(signalable);
    }
  }

  /**
   * True once the task has finished by any path, including error and interruption; isError and
   * isAllDataSend tell how it ended.
   */
  public boolean isEnd()
  {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.isEnd();
    }
  }

  public void addEndSignalable(final Signalable signalable)
  {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.addEndSignalable(signalable);
    }
  }

  public void removeEndSignalable(final Signalable signalable)
  {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.removeEndSignalable(signalable);
    }
  }

  /**
   * Interrupts the task before releasing the Imp; the task, not this method, releases the
   * connection in its final block.
   */
  @Override
  protected void onRelease()
  {
    this.imp.halt();
    References.cleanup(this.imp);
  }

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
      .newInstance(AnynodefeModule.INSTANCE, ResourceFileToDownloadJnaClient.class);

  public static final class Imp extends BaseReferenceCountedObject
  {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
        .newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Construction and start are split so the task is scheduled only after every field is set.
     */
    public static Imp newInstance(
        FileDownloadConnection fileDownloadConnection,
        ResourceFileToDownloadJnaOptions options,
        TraceAnchorFactory anchorFactory)
    {
      final Imp instance = new Imp(fileDownloadConnection, options, anchorFactory);

      instance.start();

      return instance;
    }

    /**
     * Configured from the options' stored form; it also serves as parent anchor for the
     * connection's trace.
     */
    private final TraceStream isTrs = Trace
        .newStream(ResourceFileToDownloadJnaClient.class);
    /**
     * Exclusive task running TaskFunc; halt interrupts it, and the task halts itself when it
     * finishes.
     */
    private final Task isTask;

    /**
     * Retained in the constructor and released by the task's final block, whatever the outcome.
     */
    private final FileDownloadConnection fixFileDownloadConnection;

    /**
     * Asserted only by the task: all-data-sent after the last send, error on a failure, end on
     * every exit.
     */
    private final Signal extAllDataSendSignal;
    private final Signal extErrorSignal;
    private final Signal extEndSignal;

    private final ResourceFileToDownloadJnaOptions fixOptions;

    private Imp(
        final FileDownloadConnection fileDownloadConnection,
        final ResourceFileToDownloadJnaOptions options,
        final TraceAnchorFactory anchorFactory)
    {
      super(SORT);

      this.isTask = Task.newExclusiveInstance(new TaskFunc());

      this.extAllDataSendSignal = Signal.newInstance();
      this.extErrorSignal = Signal.newInstance();
      this.extEndSignal = Signal.newInstance();

      PbArguments.checkNotNull(options, "options");

      // Options are checked first because their store configures the trace stream.
      this.isTrs.setConfiguration(options.store());
      
      // Retained so the connection stays alive while the task sends; its trace is anchored beneath
      // this stream.
      this.fixFileDownloadConnection = References.retain(fileDownloadConnection);
      this.fixFileDownloadConnection.completeAnchor(this.isTrs.parentAnchorFactory());
      
      // Links this stream into the caller's trace.
      anchorFactory.createAndComplete(this.isTrs);

      this.fixOptions = options;
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (this.isMonitor) {
        checkReleased();
        anchorFactory.createAndComplete(this.isTrs);
      }
    }

    public ResourceFileToDownloadJnaOptions getOptions()
    {
      synchronized (this.isMonitor) {
        checkReleased();
        return this.fixOptions;
      }
    }

    public boolean isAllDataSend()
    {
      synchronized (this.isMonitor) {
        checkReleased();
        return this.extAllDataSendSignal.isAsserted();
      }
    }

    public void addAllDataSendSignalable(final Signalable signalable)
    {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extAllDataSendSignal.addSignalable(signalable);
      }
    }

    public void removeAllDataSendSignalable(final Signalable signalable)
    {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extAllDataSendSignal.removeSignalable(signalable);
      }
    }

    public boolean isError()
    {
      synchronized (this.isMonitor) {
        checkReleased();
        return this.extErrorSignal.isAsserted();
      }
    }

    public void addErrorSignalable(final Signalable signalable)
    {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extErrorSignal.addSignalable(signalable);
      }
    }

    public void removeErrorSignalable(final Signalable signalable)
    {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extErrorSignal.removeSignalable(signalable);
      }
    }

    public boolean isEnd()
    {
      synchronized (this.isMonitor) {
        checkReleased();
        return this.extEndSignal.isAsserted();
      }
    }

    public void addEndSignalable(final Signalable signalable)
    {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extEndSignal.addSignalable(signalable);
      }
    }

    public void removeEndSignalable(final Signalable signalable)
    {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extEndSignal.removeSignalable(signalable);
      }
    }

    /**
     * Only requests the interrupt; the task checks it before starting and before reading each
     * chunk, while the sending phase does not check it.
     */
    public void halt()
    {
      synchronized (this.isMonitor) {
        checkReleased();
        this.isTrs.append(getClass(), "halt", "Initiate Halt...");
        this.isTask.interrupt();
      }
    }

    @Override
    protected void onRelease()
    {
      // Cleans up only the trace stream; the connection is released by the task.
      References.cleanup(this.isTrs);
    }

    private void start()
    {
      // The closure is set before scheduling so the task holds this Imp while it runs.
      this.isTask.setClosure(this);
      this.isTask.schedule();
    }

    private final class TaskFunc implements Task.TaskFunction
    {
      @Override
      public void run(final Task task)
      {
        PbArguments.checkNotNull(task, "task");

        final String trsMethod = "run";

        // The outer try makes the final block run on every path, including each early return, so
        // end is always asserted and the connection released.
        try {
          // An interrupt before the task starts skips all work; the final block still asserts end.
          if (Imp.this.isTask.isInterrupted()) {
            return;
          }

          // Converts the resource name through its encoded string; an absent result means the
          // native layer rejected the name.
          final PbOptional<JnaResName> fileName = JnaResName.tryCreate(fixOptions.getResName().encode());
          
          // This finally releases the native name after every check or read, before the outer
          // final block runs.
          try {
            if (!fileName.isPresent()) {
              synchronized (Imp.this.isMonitor) {
                Imp.this.isTrs.setNotable();
                Imp.this.isTrs.appendFmt(getClass(), trsMethod, "invalid filename: %s", fixOptions.getResName().encode());
                Imp.this.extErrorSignal.setAsserted();
                return;
              }
            }
  
            // Check if file exists
  
            if (!JnaResFile.fileExists(fileName.get())) {
              synchronized (Imp.this.isMonitor) {
                Imp.this.isTrs.setNotable();
                Imp.this.isTrs.appendFmt(getClass(), trsMethod, "file does not exist: %s", fixOptions.getResName().encode());
                Imp.this.extErrorSignal.setAsserted();
                return;
              }
            }
  
            // Check that it is not a directory
  
            if (JnaResFile.isDirectory(fileName.get())) {
              synchronized (Imp.this.isMonitor) {
                Imp.this.isTrs.setNotable();
                Imp.this.isTrs.appendFmt(getClass(), trsMethod, "not file at %s", fixOptions.getResName().encode());
                Imp.this.extErrorSignal.setAsserted();
                return;
              }
            }
  
            // Read Data of file and send it to file download handler
            
            long totalBytesRead = 0L;
            // Every chunk is collected before anything is sent, so the whole file is held in
            // memory and its total size is known first.
            final LinkedList<PbBuffer> readBuffers = new LinkedList<>();
  
            // Absent when the file cannot be opened, which the else branch reports as an error.
            final PbOptional<JnaPbByteSource> byteStream = JnaResFile.openByteSource(fileName.get());
  
            if (byteStream.isPresent()) {
              try {
                // Interruption and read errors are checked before each read, so returning from
                // here sends no data at all.
                while (!byteStream.get().isByteSourceEnd()) {
                  synchronized (Imp.this.isMonitor) {
                    if (Imp.this.isTask.isInterrupted()) {
                      return;
                    }
                  }
  
                  if (byteStream.get().isByteSourceError()) {
  
                    synchronized (Imp.this.isMonitor) {
                      Imp.this.isTrs.setNotable();
                      Imp.this.isTrs.append(getClass(), trsMethod, "error reading file.");
                      Imp.this.extErrorSignal.setAsserted();
                      return;
                    }
                  }
  
                  // A fresh array each round sized by the options, 65536 with defaults; a
                  // 150000-byte file read with full reads gives chunks of 65536, 65536 and 18928.
                  final byte[] buffer = new byte[fixOptions.getBufferSize()
                      .intValue()];

                  final long readBytes = byteStream.get().readBytes(buffer,
                      buffer.length);
  
                  PbIntegers.assertOk(readBytes, "readBytes");
  
                  final int readBytesInt = (int) readBytes;
  
                  // Only the bytes actually read are copied, so a short read gives a shorter
                  // buffer.
                  final PbBuffer outputBuffer = PbBuffer.copyOf(buffer, 0,
                      readBytesInt);

                  totalBytesRead += readBytes;
  
                  readBuffers.add(outputBuffer);
                }
  
                // The total size is set on the connection before the first send.
                fixFileDownloadConnection.setFileSize(totalBytesRead);
  
                // Chunks go out in read order; polling removes each one from the list as it is
                // sent.
                PbBuffer buffer = readBuffers.poll();
                while (buffer != null) {
                  final PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> sendResult = fixFileDownloadConnection.send(buffer);
  
                  try {
                    // Blocks until this send completes, so at most one send is outstanding at a
                    // time.
                    sendResult.endWait();
                  } catch (@SuppressWarnings("unused") final InterruptedException e) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.append(getClass(), trsMethod, "Unexpected shutdown");
                    Thread.currentThread().interrupt();
                    return;
                  }
  
                  buffer = readBuffers.poll();
                }
              } finally {
                // Releases the byte source on every exit from reading and sending, including
                // interruption and read errors.
                References.cleanup(byteStream.get());
              }

              // Reached only after every chunk was sent and waited for.
              Imp.this.extAllDataSendSignal.setAsserted();
              Imp.this.isTrs.append(getClass(), trsMethod, "All data read.");
            } else {
              synchronized (Imp.this.isMonitor) {
                Imp.this.isTrs.setNotable();
                Imp.this.isTrs.appendFmt(getClass(), trsMethod, "Unable to open byte stream.");
                Imp.this.extErrorSignal.setAsserted();
                return;
              }
            }
          } finally {
            References.cleanup(fileName);
          }
        } finally {
          // Runs on every exit: end is asserted, the connection released and the task halted, all
          // while holding the monitor that the getters use.
          synchronized (Imp.this.isMonitor) {
            Imp.this.extEndSignal.setAsserted();
            
            References.cleanup(Imp.this.fixFileDownloadConnection);
            
            Imp.this.isTask.halt();
            Imp.this.isTrs.append(getClass(), trsMethod, "Task halt.");
          }
        }
      }
    }
  }
}
