/*
 * Lists the inbound mapping sources: nothing, JSON, text, a store or binary. Each constant's
 * string name equals its own name. fromString accepts a plain string or an optional string, looks
 * the name up through Enums.fromString and returns a PbOptional of the matching constant.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestWsInboundMapping
{
	MAP_FROM_NOTHING("MAP_FROM_NOTHING"),
	MAP_FROM_JSON("MAP_FROM_JSON"),
	MAP_FROM_TEXT("MAP_FROM_TEXT"),
	MAP_FROM_STORE("MAP_FROM_STORE"),
	MAP_FROM_BINARY("MAP_FROM_BINARY"),;
	
	private IpcxRestWsInboundMapping(final String name)
	{
		this.name = name;
	}
	
	private final String name;
	
	@Override
	public String toString()
	{
		return this.name;
	}
	
	public static PbOptional<IpcxRestWsInboundMapping> fromString(final String value)
	{
		return Enums.fromString(value, IpcxRestWsInboundMapping.values());
	}
	
	public static PbOptional<IpcxRestWsInboundMapping> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, IpcxRestWsInboundMapping.values());
	}
}
