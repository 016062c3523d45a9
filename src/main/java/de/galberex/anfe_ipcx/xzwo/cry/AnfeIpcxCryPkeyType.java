/*
 * Lists the public key types this layer supports, each with its own text name and the CryPkeyType
 * it corresponds to. toString gives that name, which is what the fromString overloads parse and
 * what AnfeIpcxCryPkeyInfo stores. fromXzwoType maps the other way, from a CryPkeyType back to a
 * constant.
 */
package de.galberex.anfe_ipcx.xzwo.cry;

import de.galberex.cry.pkey.CryPkeyType;
import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;

public enum AnfeIpcxCryPkeyType
{
	RSA("RSA", CryPkeyType.RSA),
	EC("EC", CryPkeyType.EC);
	
	private final String      name;
	private final CryPkeyType xzwoType;
	
	private AnfeIpcxCryPkeyType(final String NAME, final CryPkeyType XZWO_TYPE)
	{
		name= NAME;
		xzwoType= XZWO_TYPE;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	public CryPkeyType getXzwoType()
	{
		return xzwoType;
	}
	
	public static PbOptional<AnfeIpcxCryPkeyType> fromString(final String STRING)
	{
		return Enums.fromString(STRING, AnfeIpcxCryPkeyType.values());
	}
	
	public static PbOptional<AnfeIpcxCryPkeyType> fromString(final PbOptional<String> OPTIONAL_STRING)
	{
		return Enums.fromString(OPTIONAL_STRING, AnfeIpcxCryPkeyType.values());
	}
	
	public static AnfeIpcxCryPkeyType fromXzwoType(final CryPkeyType XZWO_TYPE)
	{
		PbArguments.checkNotNull(XZWO_TYPE, "xzwoType");
		for (final AnfeIpcxCryPkeyType KEY_TYPE : AnfeIpcxCryPkeyType.values())
		{
			// Checks the constants in declaration order by reference and returns the first match;
			// a CryPkeyType with no matching constant throws UnimplementedEnumError rather than
			// returning null.
			if (KEY_TYPE.getXzwoType() == XZWO_TYPE)
			{
				return KEY_TYPE;
			}
		}
		throw new UnimplementedEnumError(XZWO_TYPE);
	}
}
