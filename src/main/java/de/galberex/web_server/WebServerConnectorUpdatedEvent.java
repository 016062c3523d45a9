/*
 * Reference-counted event saying that a web server connector was added or removed, carrying the
 * connector's URL and the originator of the change. The event holds its own reference to the
 * originator from construction and cleans it up when the event is released. Each accessor fails
 * once the event has been released.
 */
package de.galberex.web_server;

import de.galberex.xzwo.iri.Iri;
import de.galberex.originator.Originator;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class WebServerConnectorUpdatedEvent
		extends BaseReferenceCountedObject {
	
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
	
	public static final ReferenceCountedObjectSort SORT
			= ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnectorUpdatedEvent.class);
	
	
	private final Type fixType;
	private final Iri fixUrl;
	private final Originator fixOriginator;
	
	/**
	 * The URL is not checked, so it may be null, while type and originator must be given.
	 */
	private WebServerConnectorUpdatedEvent(final Type type,
			final Iri url,
			final Originator originator) {
		super(SORT);
		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(originator, "originator");
		
		this.fixType = type;
		this.fixUrl = url;
		// Retained here and cleaned up in onRelease, so the event keeps the originator alive for
		// its lifetime.
		this.fixOriginator = References.retain(originator);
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
	 * Returns the held originator without retaining it, so it is valid only while this event is
	 * unreleased.
	 */
	public Originator originator() {
		synchronized (isMonitor) {
			checkReleased();
			return fixOriginator;
		}
	}
	
	/**
	 * Returns a newly retained reference, which the caller owns and must clean up.
	 */
	public Originator getOriginator() {
		synchronized (isMonitor) {
			checkReleased();
			return References.retain(fixOriginator);
		}
	}
	
	@Override
	protected void onRelease() {
		References.cleanup(fixOriginator);
	}
	
}
