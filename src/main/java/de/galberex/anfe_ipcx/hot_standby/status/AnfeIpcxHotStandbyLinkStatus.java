package de.galberex.anfe_ipcx.hot_standby.status;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Each constant carries a string name returned by toString and a numeric id returned by id(); both
 * count as the external form, so renaming a constant alone does not change them.
 */
@SuppressWarnings("Guava")
public enum AnfeIpcxHotStandbyLinkStatus implements PbIdEnum
{
	/**
	 * The single states of the resource should be blocked.
	 */
	DISABLED("DISABLED", 0),
	/**
	 * The connection is currently being established.
	 */
	ESTABLISHING("ESTABLISHING", 1),
	/**
	 * The connection is up and operational.
	 */
	ACTIVE("ACTIVE", 2),
	/**
	 * There is a problem with this link of the resource, for example an authentication error.
	 */
	ERROR("ERROR", 3),
	/**
	 * The resource has not been committed yet.
	 */
	NOT_COMMITTED("NOT_COMMITTED", 4),
	/**
	 * The system currently does not know the status of the resource.
	 */
	UNKNOWN("UNKNOWN", 5);
	
	//---------------------------------------------------------------------------
	
	private final String name;
	private final long id;
	
	/**
	 * Ids are given explicitly, so reordering the constants leaves id() unchanged; each id should
	 * stay unique within this enum.
	 */
	AnfeIpcxHotStandbyLinkStatus(final String name, final long id)
	{
		this.name = name;
		this.id = id;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	@Override
	public long id()
	{
		return id;
	}
	
	//---------------------------------------------------------------------------
	
	public static PbOptional<AnfeIpcxHotStandbyLinkStatus> fromString(final String value)
	{
		// Lookup goes through PbIdEnums over all constants, so a string matching no constant name
		// gives an empty result, not an exception.
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<AnfeIpcxHotStandbyLinkStatus> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, values());
	}
}
