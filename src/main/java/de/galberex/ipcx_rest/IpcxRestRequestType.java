/*
 * Names two request kinds, payload and stream, each with a string name equal to its constant.
 * fromString maps a plain string or an optional string back to a constant through Enums.fromString
 * and returns a PbOptional.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestRequestType
{
	PAYLOAD("PAYLOAD"),
	STREAM("STREAM");
	
	private IpcxRestRequestType(final String name)
	{
		this.name = name;
	}
	
	private final String name;
	
	@Override
	public String toString()
	{
		return this.name;
	}
	
	public static PbOptional<IpcxRestRequestType> fromString(final String value)
	{
		return Enums.fromString(value, IpcxRestRequestType.values());
	}
	
	public static PbOptional<IpcxRestRequestType> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, IpcxRestRequestType.values());
	}
}
