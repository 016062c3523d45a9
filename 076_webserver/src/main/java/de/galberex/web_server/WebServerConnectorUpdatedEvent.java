package de.galberex.web_server;

import de.galberex.iri.Iri;
import de.galberex.originator.Originator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;

public final class WebServerConnectorUpdatedEvent
		extends PbRcBaseObject {
	
	public static WebServerConnectorUpdatedEvent newInstance(
			final Type type,
			final Iri url,
			final Originator originator) {
		return new WebServerConnectorUpdatedEvent(type, url, originator);
	}
	
	public enum Type {
		ADDED,
		REMOVED
	}
	
	public static final PbRcObjectSort SORT
			= PbRcObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnectorUpdatedEvent.class);
	
	
	private final Type fixType;
	private final Iri fixUrl;
	private final Originator fixOriginator;
	
	private WebServerConnectorUpdatedEvent(final Type type,
			final Iri url,
			final Originator originator) {
		super(SORT);
		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(originator, "originator");
		
		this.fixType = type;
		this.fixUrl = url;
		// The event holds its own reference to the originator, released in onRelease. url is not
		// checked and may be null.
		this.fixOriginator = PbRcReferences.retain(originator);
	}
	
	public Type getType() {
		synchronized (isMonitor) {
			checkReleased();
			return fixType;
		}
	}
	
	public Iri getUrl() {
		synchronized (isMonitor) {
			checkReleased();
			return fixUrl;
		}
	}
	
	/**
	 * Returns the held reference without retaining it. The caller must not clean it up and must
	 * not use it after this event is released.
	 */
	public Originator originator() {
		synchronized (isMonitor) {
			checkReleased();
			return fixOriginator;
		}
	}
	
	/**
	 * Retains before returning, so the caller owns this reference and must clean it up.
	 */
	public Originator getOriginator() {
		synchronized (isMonitor) {
			checkReleased();
			return PbRcReferences.retain(fixOriginator);
		}
	}
	
	@Override
	protected void onRelease() {
		PbRcReferences.cleanup(fixOriginator);
	}
	
}
