/*
 * Bundles one incoming call, its function, version, parameter and payload stores, receive stream,
 * properties, originator and channel, into a reference-counted object, and routes every answer
 * through a responder. The constructor checks all ten arguments for null, retains the stream,
 * channel and responder, and links a new trace stream into the given anchor chain. Every accessor
 * and response setter holds the inherited monitor and calls checkReleased first. The release hook
 * later drops the owned references. trs(), stream() and channel() hand out borrowed references,
 * while getTrs(), getStream() and getChannel() retain first, so their caller owns one extra
 * reference and must release it.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class IpcxRequest extends PbRcBaseObject {

  /**
   * Object sort passed to the base constructor, created once per class from the module instance
   * and this class.
   */
  public final static PbRcObjectSort SORT = PbRcObjectSort.newInstance(IpcxModule.INSTANCE, IpcxRequest.class);

  /**
   * Only public way to build a request; it forwards every argument unchanged to the private
   * constructor, which runs the null checks.
   */
  public static IpcxRequest newInstance(final IpcxFunction function, final IpcxVersion version, final PbStore params, final PbStore payload, final IpcxReceiveStream stream, final IpcxRequestProperties properties, final PbOriginator originator, final IpcxChannel channel, final IpcxRequestResponder responder, final TraceAnchorFactory anchorFactory) {
    return new IpcxRequest(function, version, params, payload, stream, properties, originator, channel, responder, anchorFactory);
  }

  private final TraceStream fixTrs;
  private final IpcxFunction fixFunction;
  private final IpcxVersion fixVersion;
  private final PbStore fixParams;
  private final PbStore fixPayload;
  private final IpcxReceiveStream fixStream;
  private final IpcxRequestProperties fixProperties;
  private final IpcxChannel fixChannel;
  private final IpcxRequestResponder fixResponder;
  private final PbOriginator fixOriginator;

  private IpcxRequest(final IpcxFunction function, final IpcxVersion version, final PbStore params, final PbStore payload, final IpcxReceiveStream stream, final IpcxRequestProperties properties, final PbOriginator originator, final IpcxChannel channel, final IpcxRequestResponder responder, final TraceAnchorFactory anchorFactory) {
    super(SORT);

    // The trace stream is created by this object and owned by it, so onRelease cleans it up along
    // with the retained fields.
    this.fixTrs = Trace.newStream(IpcxRequest.class);

    PbArguments.checkNotNull(function, "function");
    PbArguments.checkNotNull(version, "version");
    PbArguments.checkNotNull(params, "params");
    PbArguments.checkNotNull(payload, "payload");
    PbArguments.checkNotNull(stream, "stream");
    PbArguments.checkNotNull(properties, "properties");
    PbArguments.checkNotNull(originator, "originator");
    PbArguments.checkNotNull(channel, "channel");
    PbArguments.checkNotNull(responder, "responder");
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");

    this.fixFunction = function;
    this.fixVersion = version;
    this.fixParams = params;
    this.fixPayload = payload;
    // Only the stream, channel and responder are retained; params, payload, properties and
    // originator are stored as given and are not cleaned up on release.
    this.fixStream = PbRcReferences.retain(stream);
    this.fixProperties = properties;
    this.fixOriginator = originator;

    // The anchor is completed on the new trace stream before function and version are written to
    // it and before channel and responder attach to its parent anchor factory.
    anchorFactory.createAndComplete(this.fixTrs);

    this.fixTrs.setProperty("function", this.fixFunction);
    this.fixTrs.setProperty("version", this.fixVersion);

    // The channel is retained for the request's lifetime, and its anchor is completed from this
    // trace's parent anchor factory, placing both under the same parent.
    this.fixChannel = PbRcReferences.retain(channel);
    this.fixChannel.completeAnchor(this.fixTrs.parentAnchorFactory());

    // Every setResponse variant and hasResponse delegate to this responder, so it is retained
    // until onRelease.
    this.fixResponder = PbRcReferences.retain(responder);
    this.fixResponder.completeAnchor(this.fixTrs.parentAnchorFactory());
  }

  /**
   * Borrowed reference, valid only while this request is unreleased; the caller must not release
   * it.
   */
  public TraceStream trs() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixTrs;
    }
  }

  /**
   * Retained copy of the trace stream that the caller owns and must release.
   */
  public TraceStream getTrs() {
    synchronized (this.isMonitor) {
      checkReleased();
      return PbRcReferences.retain(this.fixTrs);
    }
  }

  public IpcxFunction getFunction() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixFunction;
    }
  }

  public IpcxVersion getVersion() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixVersion;
    }
  }

  public PbStore getParams() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixParams;
    }
  }

  public PbStore getPayload() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixPayload;
    }
  }

  /**
   * Borrowed counterpart of getStream; no reference count is added.
   */
  public IpcxReceiveStream stream() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixStream;
    }
  }

  public IpcxReceiveStream getStream() {
    synchronized (this.isMonitor) {
      checkReleased();
      return PbRcReferences.retain(this.fixStream);
    }
  }

  public IpcxRequestProperties getProperties() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixProperties;
    }
  }

  public PbOriginator getOriginator() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixOriginator;
    }
  }

  /**
   * Borrowed counterpart of getChannel; no reference count is added.
   */
  public IpcxChannel channel() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixChannel;
    }
  }

  public IpcxChannel getChannel() {
    synchronized (this.isMonitor) {
      checkReleased();
      return PbRcReferences.retain(this.fixChannel);
    }
  }

  /**
   * The answer is whatever the responder reports; this object keeps no response state of its own.
   */
  public boolean hasResponse() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.hasResponse();
    }
  }

  /**
   * Sends an empty PbStore as payload, for calls that only need acknowledging.
   */
  public PbFutureResult<PbVoid, PbException> setResponse() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.setResponse(PbStore.getEmptyInstance());
    }
  }

  /**
   * The null check runs before the monitor is taken, as in every setter with arguments.
   */
  public PbFutureResult<PbVoid, PbException> setResponse(final PbStore payload) {
    PbArguments.checkNotNull(payload, "payload");
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.setResponse(payload);
    }
  }

  public PbFutureResult<PbVoid, PbException> setResponse(final PbToStoreConvertible payload) {
    PbArguments.checkNotNull(payload, "payload");
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.setResponse(payload);
    }
  }

  public PbFutureResult<PbVoid, PbException> setResponse(final PbStore params, final PbStore payload) {
    PbArguments.checkNotNull(params, "params");
    PbArguments.checkNotNull(payload, "payload");
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.setResponse(params, payload);
    }
  }

  public PbFutureResult<PbVoid, PbException> setResponse(final PbStore params, final PbToStoreConvertible payload) {
    PbArguments.checkNotNull(params, "params");
    PbArguments.checkNotNull(payload, "payload");
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.setResponse(params, payload);
    }
  }

  public PbFutureResult<PbVoid, PbException> setResponse(final PbToStoreConvertible params, final PbToStoreConvertible payload) {
    PbArguments.checkNotNull(params, "params");
    PbArguments.checkNotNull(payload, "payload");
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.setResponse(params, payload);
    }
  }

  /**
   * Variants taking an IpcxReceiveStream answer with a stream in place of a payload store.
   */
  public PbFutureResult<PbVoid, PbException> setResponse(final PbStore params, final IpcxReceiveStream stream) {
    PbArguments.checkNotNull(params, "params");
    PbArguments.checkNotNull(stream, "stream");
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.setResponse(params, stream);
    }
  }

  public PbFutureResult<PbVoid, PbException> setResponse(final PbToStoreConvertible params, final IpcxReceiveStream stream) {
    PbArguments.checkNotNull(params, "params");
    PbArguments.checkNotNull(stream, "stream");
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.setResponse(params, stream);
    }
  }

  public PbFutureResult<PbVoid, PbException> setResponse(final IpcxReceiveStream stream) {
    PbArguments.checkNotNull(stream, "stream");
    synchronized (this.isMonitor) {
      checkReleased();
      return this.fixResponder.setResponse(stream);
    }
  }

  /**
   * Before passing the error to the responder, the trace is marked notable and the exception is
   * appended, so failed requests stand out in tracing.
   */
  public PbFutureResult<PbVoid, PbException> setResponseError(final PbException error) {
    PbArguments.checkNotNull(error, "error");
    synchronized (this.isMonitor) {
      checkReleased();
      this.fixTrs.setNotable();
      this.fixTrs.appendException(IpcxRequest.this.getClass(), "setResponseError", error);
      return this.fixResponder.setResponseError(error);
    }
  }

  /**
   * Called by the base class on release; it cleans up exactly the trace stream and the three
   * references the constructor retained.
   */
  @Override
  protected void onRelease() {
    PbRcReferences.cleanup(this.fixTrs);
    PbRcReferences.cleanup(this.fixStream);
    PbRcReferences.cleanup(this.fixChannel);
    PbRcReferences.cleanup(this.fixResponder);
  }

}
