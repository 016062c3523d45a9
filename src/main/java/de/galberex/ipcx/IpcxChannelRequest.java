/*
 * Immutable, reference-counted bundle of one channel request: function, version, parameter and
 * payload stores, receive stream, request properties, originator and responder. The stream and the
 * responder are reference counted themselves. The constructor takes a reference to each, and
 * onRelease gives both back, so the request holds them for its whole lifetime. Every getter locks
 * isMonitor and calls checkReleased before it reads a field.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class IpcxChannelRequest extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxChannelRequest.class);
	
	public static IpcxChannelRequest newInstance(IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload, IpcxReceiveStream stream, IpcxRequestProperties properties, PbOriginator originator, IpcxRequestResponder responder) {
		return new IpcxChannelRequest(function, version, params, payload, stream, properties, originator, responder);
	}
	
	private final IpcxFunction function;
	private final IpcxVersion version;
	private final PbStore params;
	private final PbStore payload;
	private final IpcxReceiveStream stream;
	private final IpcxRequestProperties properties;
	private final PbOriginator originator;
	private final IpcxRequestResponder responder;
	
	private IpcxChannelRequest(IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload, IpcxReceiveStream stream, IpcxRequestProperties properties, PbOriginator originator, IpcxRequestResponder responder) {
		super(SORT);
		
		this.function = function;
		this.version = version;
		this.params = params;
		this.payload = payload;
		// Retained because the request keeps the stream beyond the caller's own reference;
		// onRelease balances this.
		this.stream = References.retain(stream);
		this.properties = properties;
		this.originator = originator;
		// Retained for the same reason as the stream and also given back in onRelease.
		this.responder = References.retain(responder);
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public IpcxFunction getFunction() {
		synchronized(isMonitor) {
			checkReleased();
			
			return this.function;
		}
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public IpcxVersion getVersion() {
		synchronized(isMonitor) {
			checkReleased();
			
			return this.version;
		}
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public PbStore getParams() {
		synchronized(isMonitor) {
			checkReleased();
			
			return this.params;
		}
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public PbStore getPayload() {
		synchronized(isMonitor) {
			checkReleased();
			
			return this.payload;
		}
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public IpcxReceiveStream stream() {
		synchronized(isMonitor) {
			checkReleased();
			
			// Returns the stream without taking a new reference. The caller only borrows it while
			// this request is held, and must not clean it up, because onRelease already gives this
			// reference back.
			return this.stream;
		}
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public IpcxReceiveStream getStream() {
		synchronized(isMonitor) {
			checkReleased();
			
			// Unlike stream(), this takes an extra reference, which the caller owns and must clean
			// up itself.
			return References.retain(this.stream);
		}
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public IpcxRequestProperties getProperties() {
		synchronized(isMonitor) {
			checkReleased();
			
			return this.properties;
		}
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public PbOriginator getOriginator() {
		synchronized(isMonitor) {
			checkReleased();
			
			return this.originator;
		}
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public IpcxRequestResponder responder() {
		synchronized(isMonitor) {
			checkReleased();
			
			// Borrowed like stream(): no reference is added.
			return this.responder;
		}
	}
	
	/**
	 * @return  can be {@code null}
	 */
	public IpcxRequestResponder getResponder() {
		synchronized(isMonitor) {
			checkReleased();
			
			return References.retain(this.responder);
		}
	}
	
	@Override
	protected void onRelease() {
		References.cleanup(this.stream);
		References.cleanup(this.responder);
	}
}
