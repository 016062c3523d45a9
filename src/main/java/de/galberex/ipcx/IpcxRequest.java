/*
 * Carries one incoming call's function, version, params, payload, receive stream, properties,
 * originator and channel, and passes every response call on to its responder. The constructor
 * null-checks all arguments, retains the stream, channel and responder, and opens a trace stream
 * anchored by the given factory. The channel and responder then complete their anchors from that
 * trace stream's parent anchor factory. Every accessor and response method takes the monitor and
 * calls checkReleased before touching a field. The get-prefixed accessors for trace, stream and
 * channel return the field through References.retain, while trs, stream and channel return it as
 * is; onRelease cleans up the four counted members.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class IpcxRequest extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxRequest.class);

	/**
	 * Only forwards to the constructor, so all argument checks happen there.
	 */
	public static IpcxRequest newInstance(
			IpcxFunction function,
			IpcxVersion version,
			PbStore params,
			PbStore payload,
			IpcxReceiveStream stream,
			IpcxRequestProperties properties,
			PbOriginator originator,
			IpcxChannel channel,
			IpcxRequestResponder responder,
			TraceAnchorFactory anchorFactory) {
		return new IpcxRequest(function, version, params, payload, stream, properties, originator, channel, responder, anchorFactory);
	}

	/**
	 * Created by this object rather than passed in, yet cleaned up in onRelease just like the
	 * retained stream, channel and responder.
	 */
	private final TraceStream fixTrs;
	private final IpcxFunction fixFunction;
	private final IpcxVersion fixVersion;
	/**
	 * The two stores, the properties and the originator are kept without retain and are not
	 * cleaned up on release.
	 */
	private final PbStore fixParams;
	private final PbStore fixPayload;
	private final IpcxReceiveStream fixStream;
	private final IpcxRequestProperties fixProperties;
	private final IpcxChannel fixChannel;
	private final IpcxRequestResponder fixResponder;
	private final PbOriginator fixOriginator;

	private IpcxRequest(
			IpcxFunction function,
			IpcxVersion version,
			PbStore params,
			PbStore payload,
			IpcxReceiveStream stream,
			IpcxRequestProperties properties,
			PbOriginator originator,
			IpcxChannel channel,
			IpcxRequestResponder responder,
			TraceAnchorFactory anchorFactory) {
		// The sort registered for this class is handed to the reference-counting base before any
		// field is set.
		super(SORT);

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
		this.fixStream = References.retain(stream);
		this.fixProperties = properties;
		this.fixOriginator = originator;

		// The trace stream is anchored here, before its parent anchor factory is handed to the
		// channel and the responder below.
		anchorFactory.createAndComplete(this.fixTrs);
		this.fixTrs.setProperty("function", this.fixFunction);
		this.fixTrs.setProperty("version", this.fixVersion);

		// Retained before use so the channel outlives the request until onRelease cleans it up.
		this.fixChannel = References.retain(channel);
		this.fixChannel.completeAnchor(this.fixTrs.parentAnchorFactory());

		this.fixResponder = References.retain(responder);
		this.fixResponder.completeAnchor(this.fixTrs.parentAnchorFactory());
	}

	/**
	 * Returns the trace stream without retaining it, so the caller must not release it; getTrs is
	 * the retaining variant.
	 */
	public TraceStream trs() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixTrs;
		}
	}

	public TraceStream getTrs() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return References.retain(this.fixTrs);
		}
	}

	public IpcxFunction getFunction() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixFunction;
		}
	}

	public IpcxVersion getVersion() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixVersion;
		}
	}

	public PbStore getParams() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixParams;
		}
	}

	public PbStore getPayload() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixPayload;
		}
	}

	public IpcxReceiveStream stream() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixStream;
		}
	}

	public IpcxReceiveStream getStream() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return References.retain(this.fixStream);
		}
	}

	public IpcxRequestProperties getProperties() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixProperties;
		}
	}

	public PbOriginator getOriginator() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixOriginator;
		}
	}

	public IpcxChannel channel() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixChannel;
		}
	}

	public IpcxChannel getChannel() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return References.retain(this.fixChannel);
		}
	}

	/**
	 * Answered entirely by the responder; this object keeps no response state of its own.
	 */
	public boolean hasResponse() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixResponder.hasResponse();
		}
	}

	/**
	 * Passes an empty payload to the responder's one-store overload, which by its interface
	 * default pairs it with empty params.
	 */
	public PbFutureResult<PbVoid, PbException> setResponse() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			PbStore payload = PbStore.getEmptyInstance();

			return this.fixResponder.setResponse(payload);
		}
	}

	public PbFutureResult<PbVoid, PbException> setResponse(PbStore payload) {
		// Arguments are checked before taking the monitor, so a null fails without locking; the
		// same order holds in every overload below.
		PbArguments.checkNotNull(payload, "payload");

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixResponder.setResponse(payload);
		}
	}

	/**
	 * The responder turns the convertible into a store; its interface default uses the
	 * serialization options for this.
	 */
	public PbFutureResult<PbVoid, PbException> setResponse(PbToStoreConvertible payload) {
		PbArguments.checkNotNull(payload, "payload");

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixResponder.setResponse(payload);
		}
	}

	public PbFutureResult<PbVoid, PbException> setResponse(PbStore params, PbStore payload) {
		PbArguments.checkNotNull(params, "params");
		PbArguments.checkNotNull(payload, "payload");

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixResponder.setResponse(params, payload);
		}
	}

	public PbFutureResult<PbVoid, PbException> setResponse(PbStore params, PbToStoreConvertible payload) {
		PbArguments.checkNotNull(params, "params");
		PbArguments.checkNotNull(payload, "payload");

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixResponder.setResponse(params, payload);
		}
	}

	public PbFutureResult<PbVoid, PbException> setResponse(PbToStoreConvertible params, PbToStoreConvertible payload) {
		PbArguments.checkNotNull(params, "params");
		PbArguments.checkNotNull(payload, "payload");

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixResponder.setResponse(params, payload);
		}
	}

	/**
	 * Stream-carrying overloads reach the responder's params-and-stream method, directly or
	 * through its defaults.
	 */
	public PbFutureResult<PbVoid, PbException> setResponse(PbStore params, IpcxReceiveStream stream) {
		PbArguments.checkNotNull(params, "params");
		PbArguments.checkNotNull(stream, "stream");

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixResponder.setResponse(params, stream);
		}
	}

	public PbFutureResult<PbVoid, PbException> setResponse(PbToStoreConvertible params, IpcxReceiveStream stream) {
		PbArguments.checkNotNull(params, "params");
		PbArguments.checkNotNull(stream, "stream");

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixResponder.setResponse(params, stream);
		}
	}

	public PbFutureResult<PbVoid, PbException> setResponse(IpcxReceiveStream stream) {
		PbArguments.checkNotNull(stream, "stream");

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.fixResponder.setResponse(stream);
		}
	}

	/**
	 * The error is appended to the trace as notable before it is forwarded, so it is logged even
	 * if the responder's call then throws.
	 */
	public PbFutureResult<PbVoid, PbException> setResponseError(PbException error) {
		String trsMethod = "setResponseError";
		PbArguments.checkNotNull(error, "error");

		synchronized (this.isMonitor) {
			this.checkReleased();
			this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, error);
			return this.fixResponder.setResponseError(error);
		}
	}

	/**
	 * Cleans up the trace stream and the three members retained in the constructor; the other
	 * fields are left alone.
	 */
	@Override
	protected void onRelease() {
		References.cleanup(this.fixTrs);
		References.cleanup(this.fixStream);
		References.cleanup(this.fixChannel);
		References.cleanup(this.fixResponder);
	}

}
