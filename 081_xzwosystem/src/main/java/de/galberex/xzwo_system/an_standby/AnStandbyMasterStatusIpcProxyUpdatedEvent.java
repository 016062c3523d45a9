package de.galberex.xzwo_system.an_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * Reference-counted event telling whether a master status proxy was ADDED or REMOVED. The event
 * holds its own reference to the proxy until it is released.
 */
public final class AnStandbyMasterStatusIpcProxyUpdatedEvent
	extends PbRcBaseObject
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

	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(XzwoSystemModule.INSTANCE,
		AnStandbyMasterStatusIpcProxyUpdatedEvent.class);

	private final Type fixType;
	private final AnStandbyMasterStatusIpcProxy fixProxy;

	private AnStandbyMasterStatusIpcProxyUpdatedEvent(Type type, AnStandbyMasterStatusIpcProxy proxy)
	{
		super(SORT);

		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(proxy, "proxy");

		fixType = type;
		fixProxy = PbRcReferences.retain(proxy);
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
	 * Borrowed reference: it is valid only while this event is alive, and the caller must not
	 * clean it up.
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
	 * Returns an extra retained reference, which the caller must clean up.
	 */
	public AnStandbyMasterStatusIpcProxy getProxy()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return PbRcReferences.retain(fixProxy);
		}
	}

	@Override
	protected void onRelease()
	{
		// Drops the reference taken in the constructor.
		PbRcReferences.cleanup(fixProxy);
	}
}
