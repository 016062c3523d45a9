/*
 * Lists the ways a call history filter can match a number. Each constant carries a lowercase wire
 * name, which toString and getName return. Names are parsed back into constants through
 * Enums.fromString, and toXzwo maps each constant to its AnmMonitor counterpart.
 */
package de.galberex.anfe_ipcx.call_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryFilterNumberMode;

public enum AnfeIpcxCallHistoryFilterNumberMode
{
	EQUAL("equal"),
	STARTS_WITH("startswith"),
	ENDS_WITH("endswith"),
	CONTAINS("contains");

	private final String name;

	AnfeIpcxCallHistoryFilterNumberMode(final String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	public String getName()
	{
		return this.name;
	}

	public static PbOptional<AnfeIpcxCallHistoryFilterNumberMode> fromString(final String value)
	{
		return Enums.fromString(value, values());
	}

	public static PbOptional<AnfeIpcxCallHistoryFilterNumberMode> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, values());
	}

	/**
	 * Maps by constant name. The default branch throws UnimplementedEnumError and is reached only
	 * if a constant is added without a case here.
	 */
	public AnmMonitorCallHistoryFilterNumberMode toXzwo()
	{
		switch (this)
		{
			case CONTAINS:
				return AnmMonitorCallHistoryFilterNumberMode.CONTAINS;
			case ENDS_WITH:
				return AnmMonitorCallHistoryFilterNumberMode.ENDS_WITH;
			case EQUAL:
				return AnmMonitorCallHistoryFilterNumberMode.EQUAL;
			case STARTS_WITH:
				return AnmMonitorCallHistoryFilterNumberMode.STARTS_WITH;
			default:
				throw new UnimplementedEnumError(this);
		}
	}
}
