package de.galberex.anfe_ipcx.hot_standby.status;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The ids follow declaration order from 0 to 5 but are fixed in the constructor calls, so moving a
 * constant does not renumber it.
 */
@SuppressWarnings("Guava")
public enum AnfeIpcxHotStandbyMasterRoleStatus implements PbIdEnum
{
	/**
	 * The FAR END should wait for conditions to be met.
	 */
	CONDITION("CONDITION", 0),
	/**
	 * The FAR END should be ready to route connections.
	 */
	ACTIVE("ACTIVE", 1),
	/**
	 * The FAR END should hold connections which are in process of handover to NEAR END.
	 */
	HANDOVER_HOLD_OR_CONDITION("HANDOVER_HOLD_OR_CONDITION", 2),
	/**
	 * The FAR END should reject any remaining connections since it will not take over control.
	 */
	INACTIVE("INACTIVE", 3),
	/**
	 * The FAR END should hold connections waiting for NEAR END to recover.
	 */
	RECOVERY_HOLD("RECOVERY_HOLD", 4),
	/**
	 * The FAR END should remain active and NEAR END should transit from disabled to standby role so
	 * it can handle new traffic.
	 */
	RECOVERING("RECOVERING", 5);
	
	//---------------------------------------------------------------------------
	
	private final String name;
	private final long id;
	
	/**
	 * The name passed here, not the Java constant name, is what toString returns and what
	 * fromString matches against.
	 */
	AnfeIpcxHotStandbyMasterRoleStatus(final String name, final long id)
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
	
	public static PbOptional<AnfeIpcxHotStandbyMasterRoleStatus> fromString(final String value)
	{
		return PbIdEnums.fromString(value, values());
	}
	
	/**
	 * Accepts an optional string so an absent input can be passed straight through and yields an
	 * absent result.
	 */
	public static PbOptional<AnfeIpcxHotStandbyMasterRoleStatus> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, values());
	}
}
