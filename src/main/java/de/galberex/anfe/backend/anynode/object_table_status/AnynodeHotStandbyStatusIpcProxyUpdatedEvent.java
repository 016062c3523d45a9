package de.galberex.anfe.backend.anynode.object_table_status;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * Event for added/removed {@link AnynodeHotStandbyStatusIpcProxy}.
 */
public final class AnynodeHotStandbyStatusIpcProxyUpdatedEvent extends BaseReferenceCountedObject {
	/**
	 * Enumeration for event types.
	 */
	public enum Type {
		/**
		 * Proxy added.
		 */
		ADDED,
		
		/**
		 * Proxy removed.
		 */
		REMOVED
	}
	
	/**
	 * Creates a new {@link AnynodeHotStandbyStatusIpcProxyUpdatedEvent} instance.
	 * 
	 * @param type The event type. May not be {@code null}.
	 * @param proxy The proxy. May not be {@code null}.
	 * @return the new instance. Is never {@code null}.
	 */
	public static AnynodeHotStandbyStatusIpcProxyUpdatedEvent newInstance(Type type, AnynodeHotStandbyStatusIpcProxy proxy) {
		return(new AnynodeHotStandbyStatusIpcProxyUpdatedEvent(type, proxy));
	}
	
	/**
	 * The sort of the {@link AnynodeHotStandbyStatusIpcProxyUpdatedEvent} class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnynodeHotStandbyStatusIpcProxyUpdatedEvent.class);
	
	/**
	 * The type.
	 */
	private final Type fixType;
	
	/**
	 * The proxy.
	 */
	private final AnynodeHotStandbyStatusIpcProxy fixProxy;
	
	/**
	 * The constructor.
	 * 
	 * @param type The type. May not be {@code null}.
	 * @param proxy The proxy. May not be {@code null}.
	 */
	private AnynodeHotStandbyStatusIpcProxyUpdatedEvent(Type type, AnynodeHotStandbyStatusIpcProxy proxy) {
		super(SORT);
		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(proxy, "proxy");
		this.fixType = type;
		// The event holds its own reference to the proxy until onRelease. The type is an enum and
		// needs no reference.
		this.fixProxy = References.retain(proxy);
	}
	
	/**
	 * Returns the event type.
	 * 
	 * @return the event type. Is never {@code null}.
	 */
	public Type getType() {
		synchronized (this.isMonitor) {
			checkReleased();
			return(this.fixType);
		}
	}
	
	/**
	 * Returns the proxy. Is never {@code null}.
	 */
	public AnynodeHotStandbyStatusIpcProxy proxy() {
		// The returned proxy is only borrowed. It stays valid while the event is unreleased, and
		// the caller must not clean it up.
		synchronized (this.isMonitor) {
			checkReleased();
			return(this.fixProxy);
		}
	}
	
	/**
	 * Returns the proxy with an added reference the caller has to release. Is never {@code null}.
	 */
	public AnynodeHotStandbyStatusIpcProxy getProxy() {
		synchronized (this.isMonitor) {
			checkReleased();
			// Unlike proxy(), this retains the proxy, so the caller must clean it up even after
			// the event is released.
			return(References.retain(this.fixProxy));
		}
	}
	
	@Override
	protected void onRelease() {
		References.cleanup(this.fixProxy);
	}
}
