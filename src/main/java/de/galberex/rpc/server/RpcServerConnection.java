/*
 * Serves one RPC exchange over a web server connection: it collects the request body, decodes it
 * into an RPC request, waits for a caller to supply the response, then writes that response and
 * finishes. The outer class only takes its monitor, checks that it has not been released and
 * forwards each call to the inner Imp, which holds all state. Imp is driven by a Task that the
 * connection's receive, error and end events, the abort signal, halt and setResponse schedule.
 * Each task run walks a state machine from READING through EXECUTING and REQUEST_AVAILABLE to
 * WRITING, or to ERROR, and stops in END. Callers learn of progress through the request-available,
 * error and end signals.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcModule;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolRequest;
import de.galberex.rpc.RpcProtocolResponse;
import de.galberex.rpc.RpcStoreSerializer;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerSession;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Connection as seen by RPC server components. An instance uses the
 * underlying web server connection for one communication only: it reads a
 * single request and writes a single response.
 */
public final class RpcServerConnection extends BaseReferenceCountedObject {

  /**
   * Sort tag handed to the reference-counting base class for instances of this wrapper.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, RpcServerConnection.class);
    
  /**
   * Factory without a trace anchor; an anchor can still be supplied later through completeAnchor.
   */
  public static RpcServerConnection
  newInstance(WebServerConnection connection, Signal abortSignal) {
    return newInstance(connection, abortSignal, PbOptional.<TraceAnchorFactory>
                       empty());
  }

  public static RpcServerConnection
  newInstance(WebServerConnection connection, Signal abortSignal,
              TraceAnchorFactory anchorFactory) {
    return newInstance(connection, abortSignal, PbOptional.of(anchorFactory));
  }

  /**
   * All factories end here, and the instance returned has already registered its task with the
   * connection and the abort signal, so reading starts without any further call.
   */
  public static RpcServerConnection
  newInstance(WebServerConnection connection, Signal abortSignal,
              PbOptional<TraceAnchorFactory> anchorFactory) {
    return new RpcServerConnection(connection, abortSignal, anchorFactory);
  }

  private static final String MODULE_BASE_HEADER = "X-GWT-Module-Base";
  private static final String STRONG_NAME_HEADER = "X-GWT-Permutation";
  
  /**
   * Owns the connection, the task and the state machine; every public method of the wrapper
   * forwards to it while holding this wrapper's monitor.
   */
  private final Imp imp;

  
  // Public Operations
  
  private RpcServerConnection(WebServerConnection connection, Signal
                                  abortSignal,
                              PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    // Creating the Imp also starts it, so its listeners are in place as soon as this constructor
    // returns.
    this.imp = Imp.newInstance(connection, abortSignal, anchorFactory);
  }

  /**
   * Completes the given factory against the inner trace stream, for callers that had no anchor
   * when the connection was created.
   */
  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.completeAnchor(anchorFactory);
    }
  }
  
  public PbOptional<UsrUser> getUser() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getUser();
    }
  }

  public void setUser(PbOptional<UsrUser> user) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.setUser(user);
    }
  }

  public void setUser(UsrUser user) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.setUser(user);
    }
  }

  public PbOptional<WebServerSession> session() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.session();
    }
  }
  
  public PbOptional<WebServerSession> getSession() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getSession();
    }
  }

  public WebServerSession sessionOrCreateSession() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.sessionOrCreateSession();
    }
  }
  
  public WebServerSession getSessionOrCreateSession() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getSessionOrCreateSession();
    }
  }

  public WebServerConnectorName getConnectorName() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getConnectorName();
    }
  }

  /**
   * Read from the X-GWT-Permutation request header of the underlying connection.
   */
  public PbOptional<String> getPermutationStrongName() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getPermutationStrongName();
    }
  }

  public InAddress getLocalAddress() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getLocalAddress();
    }
  }

  public TcpPort getLocalPort() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getLocalPort();
    }
  }

  public InAddress getRemoteAddress() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getRemoteAddress();
    }
  }

  public TcpPort getRemotePort() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getRemotePort();
    }
  }

  public PbOptional<String> getHeader(String name) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getHeader(name);
    }
  }

  /**
   * Becomes true once the task has decoded a request and entered REQUEST_AVAILABLE; getRequest
   * stays empty until then.
   */
  public boolean isRequestAvailable() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.isRequestAvailable();
    }
  }

  public PbOptional<RpcProtocolRequest> getRequest() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getRequest();
    }
  }

  public void addRequestAvailableSignalable(Signalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.addRequestAvailableSignalable(signalable);
    }
  }

  public void removeRequestAvailableSignalable(Signalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.removeRequestAvailableSignalable(signalable);
    }
  }

  /**
   * Supplies the single response for this exchange; a second call throws IllegalStateException. It
   * may come before the request is available, in which case the response is written right after
   * the request has been decoded.
   */
  public void setResponse(RpcProtocolResponse response) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.setResponse(response);
    }
  }

  public boolean isShutdownGracefully() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.isShutdownGracefully();
    }
  }

  public void setShutdownGracefully(boolean shutdownGracefully) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.setShutdownGracefully(shutdownGracefully);
    }
  }
  
  /**
   * Asserted when the exchange fails: connection error, connection ended early, undecodable body
   * or a packet that is not a request.
   */
  public boolean isError() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.isError();
    }
  }

  public void addErrorSignalable(Signalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.addErrorSignalable(signalable);
    }
  }

  public void removeErrorSignalable(Signalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.removeErrorSignalable(signalable);
    }
  }

  /**
   * Asserted once the exchange is over, whether it was written, failed, halted or aborted; an
   * error is always followed by end.
   */
  public boolean isEnd() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.isEnd();
    }
  }

  public void addEndSignalable(Signalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.addEndSignalable(signalable);
    }
  }

  public void removeEndSignalable(Signalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.removeEndSignalable(signalable);
    }
  }


  /**
   * Halt schedules the task so an unfinished read, decode or wait for a response moves to END,
   * while a write under way keeps its course; the reference to Imp is then dropped, and Imp's own
   * onRelease unregisters its listeners.
   */
  @Override protected void onRelease() {
    this.imp.halt();
    References.cleanup(this.imp);
  }

  

  
  
  // Implementation Class

  static final class Imp extends BaseReferenceCountedObject {
    
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, Imp.class);
    
    /**
     * Construction and start are split so the task's listeners are registered only after every
     * field, including the retained connection, has been set.
     */
    public static Imp
    newInstance(WebServerConnection connection, Signal abortSignal,
                PbOptional<TraceAnchorFactory> anchorFactory) {
      final Imp instance = new Imp(connection, abortSignal, anchorFactory);
      instance.start();
      return instance;
    }

    /**
     * A normal exchange goes READING, EXECUTING, REQUEST_AVAILABLE, WRITING, END; ERROR can be
     * entered from any state but END and its handler always moves on to END.
     */
    private enum State {
      READING,
      EXECUTING,
      REQUEST_AVAILABLE,
      WRITING,
      ERROR,
      END;
    }

    private final TraceStream isTrs = Trace.newStream("RPC_SERVER_CONNECTION");
    
    /**
     * Runs TaskFunc; it is scheduled by halt, setResponse and the listeners registered in start,
     * and halted by the END handler.
     */
    private final Task isTask = Task.newInstance(new TaskFunc());
    /**
     * Retained in the constructor and cleaned up in onRelease, so the connection stays alive for
     * as long as this object does.
     */
    private final WebServerConnection fixConnection;
    private final Signal fixAbortSignal;
    /**
     * Changed only under isMonitor, either by the task or by setResponse.
     */
    private State intState = State.READING;
    /**
     * Gathers the body across several task runs until the connection reports the receive finished;
     * it is built and read once in EXECUTING.
     */
    private final PbBuffer.Builder intReceiveBuffer = PbBuffer.Builder.
      newInstance();
    /**
     * Set once by halt; the next task run then ends any exchange that has not reached WRITING.
     */
    private boolean extHalt = false;
    private final Signal extRequestAvailableSignal = Signal.newInstance();
    private PbOptional<RpcProtocolRequest> extRequest = PbOptional.empty();
    /**
     * Set at most once by setResponse; its presence is what moves REQUEST_AVAILABLE on to WRITING.
     */
    private PbOptional<RpcProtocolResponse> extResponse = PbOptional.empty();
    private final Signal extErrorSignal = Signal.newInstance();
    private final Signal extEndSignal = Signal.newInstance();
    
    // Public Operations

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      // Checked before taking the monitor because the check needs no object state.
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      synchronized (this.isMonitor) {
        this.checkReleased();
        anchorFactory.createAndComplete(this.isTrs);
      }
    }

    public PbOptional<UsrUser> getUser() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getUser();
      }
    }
    
    public void setUser(PbOptional<UsrUser> user) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.fixConnection.setUser(user);
      }
    }
    
    public void setUser(UsrUser user) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.fixConnection.setUser(user);
      }
    }
    
    public PbOptional<WebServerSession> session() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.session();
      }
    }
    
    public PbOptional<WebServerSession> getSession() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getSession();
      }
    }
    
    public WebServerSession sessionOrCreateSession() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.sessionOrCreateSession();
      }
    }
  
    public WebServerSession getSessionOrCreateSession() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getSessionOrCreateSession();
      }
    }

    public WebServerConnectorName getConnectorName() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getConnectorName();
      }
    }

    public PbOptional<String> getPermutationStrongName() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getRequestHeader(STRONG_NAME_HEADER);
      }
    }
  
    public InAddress getLocalAddress() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getRequestLocalAddress();
      }
    }
  
    public TcpPort getLocalPort() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getRequestLocalPort();
      }
    }
  
    public InAddress getRemoteAddress() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getRequestRemoteAddress();
      }
    }
  
    public TcpPort getRemotePort() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getRequestRemotePort();
      }
    }

    public PbOptional<String> getHeader(String name) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixConnection.getRequestHeader(name);
      }
    }

    public boolean isRequestAvailable() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.extRequestAvailableSignal.isAsserted();
      }
    }
  
    public PbOptional<RpcProtocolRequest> getRequest() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.extRequest;
      }
    }
    
    public void addRequestAvailableSignalable(Signalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extRequestAvailableSignal.addSignalable(signalable);
      }
    }
  
    public void removeRequestAvailableSignalable(Signalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extRequestAvailableSignal.removeSignalable(signalable);
      }
    }
  
    public void setResponse(RpcProtocolResponse response) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        if (this.extResponse.isPresent()) {
          throw new IllegalStateException("Response already set.");
        }
        this.extResponse = PbOptional.of(response);
        this.isTrs.append(this.getClass(), "setResponse", "Response set.");
        // When the task is already waiting in REQUEST_AVAILABLE the state is switched and the task
        // scheduled here, so the write starts without waiting for another event; in earlier states
        // the stored response is picked up later by stateRequestAvailable.
        if (this.intState == State.REQUEST_AVAILABLE) {
          this.intState = State.WRITING;
          this.isTask.schedule();
        }
      }
    }

    public boolean isShutdownGracefully() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return fixConnection.isShutdownGracefully();
      }
    }
    
    public void setShutdownGracefully(boolean shutdownGracefully) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        fixConnection.setShutdownGracefully(shutdownGracefully);
      }
    }
  
    public boolean isError() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.extErrorSignal.isAsserted();
      }
    }
  
    public void addErrorSignalable(Signalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extErrorSignal.addSignalable(signalable);
      }
    }
  
    public void removeErrorSignalable(Signalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extErrorSignal.removeSignalable(signalable);
      }
    }
  
    public boolean isEnd() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.extEndSignal.isAsserted();
      }
    }
  
    public void addEndSignalable(Signalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extEndSignal.addSignalable(signalable);
      }
    }
  
    public void removeEndSignalable(Signalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extEndSignal.removeSignalable(signalable);
      }
    }
  
    public void halt() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        // Halt may be requested only once; a second call fails this assertion.
        PbAsserts.assertFalse(this.extHalt, "extHalt");
        this.extHalt = true;
        this.isTrs.append(this.getClass(), "halt", "Initiate Halt...");
        this.isTask.schedule();
      }
    }
    
    /**
     * Removes exactly the five registrations made in start, so later events no longer schedule the
     * task, then drops the retained connection and the trace stream.
     */
    @Override protected final void onRelease() {
      synchronized (this.isMonitor) {
        this.isTrs.append(this.getClass(), "onRelease", "Release");
        this.fixAbortSignal.removeSignalable(this.isTask.asSignalable());
        this.fixConnection.removeErrorSignalable(this.isTask.asSignalable());
        this.fixConnection.removeEndSignalable(this.isTask.asSignalable());
        this.fixConnection.removeReceiveReadyAlertable(this.isTask.
                                                       asAlertable());
        this.fixConnection.removeReceiveFinishedSignalable(this.isTask.
                                                           asSignalable());
        References.cleanup(this.fixConnection);
        References.cleanup(this.isTrs);
      }
    }
    
    
    // Private Operations
    
    private Imp(WebServerConnection connection, Signal abortSignal,
                PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(abortSignal, "abortSignal");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      // With an anchor present the trace stream is anchored at once; otherwise completeAnchor can
      // do it later.
      if (anchorFactory.isPresent()) {
        anchorFactory.get().createAndComplete(this.isTrs);
      }
      
      this.fixConnection = References.retain(connection);
      this.fixConnection.completeAnchor(this.isTrs.parentAnchorFactory());
      // 404 is the status by default; only stateWriting replaces it with 200, so an exchange that
      // ends without a write leaves 404 on the connection.
      this.fixConnection.setResponseStatus(404);
      this.fixAbortSignal = abortSignal;
    }
      
    private void start() {
      this.isTask.setClosure(this);
      // Each of these events schedules a task run; the alertable is registered anew in
      // stateReading whenever more data is still expected.
      this.fixAbortSignal.addSignalable(this.isTask.asSignalable());
      this.fixConnection.addErrorSignalable(this.isTask.asSignalable());
      this.fixConnection.addEndSignalable(this.isTask.asSignalable());
      this.fixConnection.addReceiveReadyAlertable(this.isTask.asAlertable());
      this.fixConnection.addReceiveFinishedSignalable(this.isTask.
                                                      asSignalable());
    }
    

    // Private Class
    
    private final class TaskFunc implements Task.TaskFunction {

      /**
       * Each run first applies halt, connection failure and abort to the state, then steps through
       * the handlers, all under Imp's monitor so setResponse and the getters see a consistent
       * state.
       */
      @Override public void run(Task task) {

        synchronized (Imp.this.isMonitor) {
          Imp.this.checkReleased();

          // Halt cuts short an exchange that has not started writing; WRITING, ERROR and END are
          // left to finish.
          if (Imp.this.extHalt) {
            switch (Imp.this.intState) {
              case END:                   break;
              case ERROR:                 break;
              case WRITING:               break;
              case READING:
              case EXECUTING:
              case REQUEST_AVAILABLE: {
                Imp.this.intState = State.END;
                break;
              }
            }
          }
            
          // These checks follow the halt check, so a connection error or early end overrides the
          // END chosen by halt. For example, halt in READING sets END, a failed connection then
          // sets ERROR, and the run asserts the error signal before the end signal.
          if (Imp.this.fixConnection.isError()) {
            Imp.this.isTrs.setNotable();
            Imp.this.isTrs.append(this.getClass(), "run", "Connection is in " +
                                  "error state.");
            Imp.this.intState = State.ERROR;
          } else if (Imp.this.fixConnection.isEnd()) {
            Imp.this.isTrs.setNotable();
            Imp.this.isTrs.append(this.getClass(), "run", "Connection is " +
                                  "unexpectedly in end state.");
            Imp.this.intState = State.ERROR;
          }

          // Abort is read as a level, so it takes effect on whichever run follows its assertion
          // and, like halt, leaves an exchange in WRITING, ERROR or END alone.
          if (Imp.this.fixAbortSignal.isAsserted()) {
            switch (Imp.this.intState) {
              case END:                   break;
              case ERROR:                 break;
              case WRITING:               break;
              case READING:
              case EXECUTING:
              case REQUEST_AVAILABLE: {
                Imp.this.intState = State.END;
                break;
              }
            }
          }

          // Handlers run until one leaves the state unchanged. For example, a run in READING whose
          // last chunk has arrived goes to EXECUTING, then REQUEST_AVAILABLE; with no response yet
          // that handler keeps the state and the loop ends, but with one set it continues through
          // WRITING to END.
          State oldState;
          do {
            oldState = Imp.this.intState;
            switch (Imp.this.intState) {
              case READING:           stateReading();           break;
              case EXECUTING:         stateExecuting();         break;
              case REQUEST_AVAILABLE: stateRequestAvailable();  break;
              case WRITING:           stateWriting();           break;
              case ERROR:             stateError();             break;
              case END:               stateEnd();               break;
              // Guards against an enum constant added without a handler.
              default: throw new UnimplementedEnumError(Imp.this.intState);
            }
          } while (oldState != Imp.this.intState);
        }
      }

      private void stateReading() {

        Imp.this.isTrs.append(this.getClass(), "stateReading", "Reading...");

        // Appends whatever the connection has received since the last run.
        Imp.this.intReceiveBuffer.append(Imp.this.fixConnection.receive());

        // While the body is incomplete the state stays READING, which ends the run loop, and the
        // task waits to be scheduled by the next receive-ready event.
        if (! Imp.this.fixConnection.isReceiveFinished()) {
          Imp.this.fixConnection.addReceiveReadyAlertable(Imp.this.isTask.
                                                          asAlertable());
        } else {
          Imp.this.isTrs.append(this.getClass(), "stateReading", "Reading " +
                                "successful.");
          Imp.this.intState = State.EXECUTING;
        }
      }

      private void stateExecuting() {

        // The whole body is decoded as one UTF-8 string only after the receive has finished.
        final String packetStr = Imp.this.intReceiveBuffer.build().
          readUtf8String();
        
        Imp.this.isTrs.append(this.getClass(), "stateExecuting",
                              "Process packet: " + packetStr.length() +
                              " Bytes");

        final PbStore packetStore;
        
        // Three checks must pass in turn: the string decodes to a store, the store restores to a
        // packet, and the packet is a request; any failure logs a notable trace and moves to
        // ERROR.
        try {
          packetStore = RpcStoreSerializer.decode(packetStr);
        } catch (PbParsingException e) {
          Imp.this.isTrs.setNotable();
          Imp.this.isTrs.appendBuffer(this.getClass(), "stateExecuting",
                                      "Decoding packet string failed", e,
                                      false);
          Imp.this.intState = State.ERROR;
          return;
        }
        
        final RpcProtocolPacket packet;
        
        try {
          packet = RpcProtocolPacket.restore(packetStore);
        } catch (PbRestorationException e) {
          Imp.this.isTrs.setNotable();
          Imp.this.isTrs.appendBuffer(this.getClass(), "stateExecuting",
                                      "Restoring packet failed", e, false);
          Imp.this.intState = State.ERROR;
          return;
        }
        
        Imp.this.isTrs.append(this.getClass(), "stateExecuting", "Valid RPC packet received.");
        
        // Packets of any other kind make the exchange fail instead of reaching a caller.
        if (! (packet instanceof RpcProtocolRequest)) {
          Imp.this.isTrs.setNotable();
          Imp.this.isTrs.appendFmt(this.getClass(), "stateExecuting",
                                   "Invalid request packet received: %s",
                                   packet.getClass().getName());
          Imp.this.intState = State.ERROR;
          return;
        }

        // Published before the state change, so the request can be read as soon as the signal is
        // asserted.
        Imp.this.extRequest = PbOptional.of((RpcProtocolRequest)packet);
        
        Imp.this.intState = State.REQUEST_AVAILABLE;
      }

      private void stateRequestAvailable() {
        
        // The state stays REQUEST_AVAILABLE, ending the run loop, until a response is present;
        // setResponse then moves it to WRITING.
        Imp.this.extRequestAvailableSignal.setAsserted();

        if (Imp.this.extResponse.isPresent()) {
          Imp.this.intState = State.WRITING;
        }
      }

      private void stateWriting() {

        // Both ways into WRITING, setResponse and stateRequestAvailable, require the response to
        // be set first, so this assertion holds.
        PbAsserts.assertPresent(Imp.this.extResponse, "intResponse");
        
        Imp.this.isTrs.append(this.getClass(), "stateWriting", "Writing...");

        // Replaces the 404 set in the constructor before the body goes out.
        Imp.this.fixConnection.setResponseStatus(200);
        // The response is turned into a store, encoded by the same serializer used to decode the
        // request, and sent as UTF-8 bytes in one send call.
        Imp.this.fixConnection.send(PbBuffer.Builder.newInstance().
                                    appendUtf8(RpcStoreSerializer.
                                               encode(Imp.this.extResponse.
                                                      get().store())).
                                    build());

        Imp.this.isTrs.append(this.getClass(), "stateWriting", "Writing " +
                              "successful.");
        Imp.this.intState = State.END;
      }

      private void stateError() {
        
        // The error signal is asserted before moving to END, so on failure listeners see both
        // error and end signals.
        Imp.this.extErrorSignal.setAsserted();
        Imp.this.intState = State.END;
      }

      private void stateEnd() {
        
        Imp.this.extEndSignal.setAsserted();
        Imp.this.isTrs.append(this.getClass(), "stateEnd", "Task halt.");
        // The state is left as END, so the run loop stops after this handler, and halting the task
        // prevents further runs.
        Imp.this.isTask.halt();
      }
    }
  }
}
