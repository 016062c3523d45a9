/*
 * Lists the ways request parameters can be mapped: to nothing, to params or to payload. Each
 * constant's string name equals its own name. fromString resolves a plain string or an optional
 * string through Enums.fromString and returns a PbOptional of the constant.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestRequestParamMapping
{
	MAP_TO_NOTHING("MAP_TO_NOTHING"),
	MAP_TO_PARAMS("MAP_TO_PARAMS"),
	MAP_TO_PAYLOAD("MAP_TO_PAYLOAD"),;
	
	private IpcxRestRequestParamMapping(final String name)
	{
		this.name = name;
	}
	
	private final String name;
	
	@Override
	public String toString()
	{
		return this.name;
	}
	
	public static PbOptional<IpcxRestRequestParamMapping> fromString(final String value)
	{
		return Enums.fromString(value, IpcxRestRequestParamMapping.values());
	}
	
	public static PbOptional<IpcxRestRequestParamMapping> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, IpcxRestRequestParamMapping.values());
	}
}
