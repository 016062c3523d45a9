/*
 * Holds the call history attestation levels with their wire names and converts levels from the
 * monitor-side enum into this one by matching constants one to one. The string lookups and the
 * conversion are static, so no instance state beyond each constant's fixed name is involved.
 */
package de.galberex.anfe_ipcx.call_history;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryStirAttestLevel;

/**
 * Attestation levels, each with its wire name used by toString and fromString.
 */
public enum AnfeIpcxCallHistoryStirAttestLevel
{
	NONE("none"),
	FULL("full"),
	PARTIAL("partial"),
	GATEWAY("gateway");

	private final String name;

	AnfeIpcxCallHistoryStirAttestLevel(final String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * Returns the same wire name as toString, for example "gateway" for GATEWAY, so callers can
	 * use either.
	 */
	public String getName()
	{
		return this.name;
	}

	public static PbOptional<AnfeIpcxCallHistoryStirAttestLevel> fromString(final String value)
	{
		return Enums.fromString(value, values());
	}

	/**
	 * Takes an already optional string and passes it on unchanged, so callers need not unwrap it
	 * first.
	 */
	public static PbOptional<AnfeIpcxCallHistoryStirAttestLevel> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, values());
	}

	/**
	 * Rejects null; an input level without a case here throws PbUnimplementedEnumError rather than
	 * being dropped.
	 */
	public static AnfeIpcxCallHistoryStirAttestLevel fromXzwo(final AnmMonitorCallHistoryStirAttestLevel xzwoValue)
	{
		checkNotNull(xzwoValue, "xzwoValue");

		// Each case maps to the constant of the same name, for example PARTIAL to PARTIAL.
		switch (xzwoValue)
		{
			case FULL:
				return FULL;
			case GATEWAY:
				return GATEWAY;
			case NONE:
				return NONE;
			case PARTIAL:
				return PARTIAL;
			default:
				throw new UnimplementedEnumError(xzwoValue);
		}
	}
}
