package de.galberex.anfe_ipcx.hot_standby.status;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Unlike the master role enum, INACTIVE has id 0 here and CONDITION has id 1, so ids of equally
 * named constants differ between the two enums.
 */
@SuppressWarnings("Guava")
public enum AnfeIpcxHotStandbySlaveRoleStatus implements PbIdEnum
{
	/**
	 * The NEAR END should reject new traffic.
	 */
	INACTIVE("INACTIVE", 0),
	/**
	 * The NEAR END should wait for the conditions which must be fulfilled for becoming standby only.
	 */
	CONDITION("CONDITION", 1),
	/**
	 * The NEAR END should be able to handle new traffic.
	 */
	ACTIVE("ACTIVE", 2),
	/**
	 * The NEAR END should wait for conditions which must be fulfilled as precondition for entering
	 * ACTIVE state.
	 */
	RECOVERY_CONDITION("RECOVERY_CONDITION", 3);
	
	//---------------------------------------------------------------------------
	
	private final String name;
	private final long id;
	
	/**
	 * Name and id are stored as given; id() returns the explicit value, never the ordinal.
	 */
	AnfeIpcxHotStandbySlaveRoleStatus(final String name, final long id)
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
	
	public static PbOptional<AnfeIpcxHotStandbySlaveRoleStatus> fromString(final String value)
	{
		// A value matching no constant gives an empty optional, so callers must handle absence.
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<AnfeIpcxHotStandbySlaveRoleStatus> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, values());
	}
}
