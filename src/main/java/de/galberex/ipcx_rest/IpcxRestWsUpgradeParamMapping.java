/*
 * Enumerates two parameter mapping modes, each printing as its own constant name, and parses them
 * from plain or optional strings.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestWsUpgradeParamMapping
{
	// VALUES

	MAP_TO_NOTHING("MAP_TO_NOTHING"),
	MAP_TO_PARAMS("MAP_TO_PARAMS");


	// MEMBERS

	private final String name;


	// CONSTRUCTION

	private IpcxRestWsUpgradeParamMapping(final String name)
	{
		// Sets.
		this.name = name;
	}


	// PUBLIC / OVERRIDE - Object

	@Override
	public String toString()
	{
		return this.name;
	}


	// PUBLIC STATIC

	public static PbOptional<IpcxRestWsUpgradeParamMapping> fromString(final String value)
	{
		// Matching against values() is delegated to Enums.fromString, using the names passed to
		// the constructor.
		return Enums.fromString(value, values());
	}

	public static PbOptional<IpcxRestWsUpgradeParamMapping> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, values());
	}
}
