/*
 * Reference-counted event that pairs an ADDED or REMOVED type with a standby master status proxy,
 * and holds its own reference to that proxy until the event is released.
 */
package de.galberex.xzwo_system.an_standby;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_system.XzwoSystemModule;

public final class AnStandbyMasterStatusIpcProxyUpdatedEvent
	extends BaseReferenceCountedObject
{
	public enum Type
	{
		ADDED, REMOVED;
	}

	public static AnStandbyMasterStatusIpcProxyUpdatedEvent newInstance(Type type,
		AnStandbyMasterStatusIpcProxy proxy)
	{
		return new AnStandbyMasterStatusIpcProxyUpdatedEvent(type, proxy);
	}

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
		AnStandbyMasterStatusIpcProxyUpdatedEvent.class);

	private final Type fixType;
	private final AnStandbyMasterStatusIpcProxy fixProxy;

	private AnStandbyMasterStatusIpcProxyUpdatedEvent(Type type, AnStandbyMasterStatusIpcProxy proxy)
	{
		super(SORT);

		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(proxy, "proxy");

		fixType = type;
		fixProxy = References.retain(proxy);
	}

	public Type getType()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return fixType;
		}
	}

	/**
	 * Returns the proxy without retaining it, so it is backed only by the event's own reference.
	 */
	public AnStandbyMasterStatusIpcProxy proxy()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return fixProxy;
		}
	}

	/**
	 * Returns a retained reference, which the caller must clean up.
	 */
	public AnStandbyMasterStatusIpcProxy getProxy()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return References.retain(fixProxy);
		}
	}

	/**
	 * Releases the reference taken in the constructor.
	 */
	@Override
	protected void onRelease()
	{
		References.cleanup(fixProxy);
	}
}
