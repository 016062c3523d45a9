package de.galberex.anfe_ipcx.hot_standby.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Unlike the link and role enums, this enum has no numeric id; lookup goes by name only, through
 * PbEnums.
 */
@SuppressWarnings("Guava")
public enum AnfeIpcxHotStandbySystemStatus
{
	/**
	 * The hot-standby associated with this status is used for no traffic at all.
	 */
	OUT_OF_SERVICE("OUT_OF_SERVICE"),
	/**
	 * The Hot-Standby is active.
	 */
	ACTIVE("ACTIVE"),
	/**
	 * The Hot-Standby is in standby mode.
	 */
	STANDBY("STANDBY"),
	/**
	 * The connection still was not committed.
	 */
	NOT_COMMITTED("NOT_COMMITTED"),
	/**
	 * This state might occur when Hot-Standby involved peers and neighbors are either unknown or
	 * not known for enough time.
	 */
	UNKNOWN("UNKNOWN");
	
	//---------------------------------------------------------------------------
	
	private final String name;
	
	/**
	 * The string name, not the constant identifier, is what toString returns and fromString
	 * matches.
	 */
	AnfeIpcxHotStandbySystemStatus(final String name)
	{
		this.name = name;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	//---------------------------------------------------------------------------
	
	public static PbOptional<AnfeIpcxHotStandbySystemStatus> fromString(final String value)
	{
		// Unknown strings give an empty optional instead of an exception.
		return Enums.fromString(value, values());
	}
	
	public static PbOptional<AnfeIpcxHotStandbySystemStatus> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, values());
	}
}
