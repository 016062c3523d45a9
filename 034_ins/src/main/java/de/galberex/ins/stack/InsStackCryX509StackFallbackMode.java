/*
 * Lists the X.509 fallback modes a stack can use, each with the name returned by toString and a
 * numeric id. Unlike the flag enums, the ids are passed as given rather than derived from a bit
 * position. fromString resolves a name through PbIdEnums.
 */
package de.galberex.ins.stack;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Fallback mode for the X.509 certificate operations of a stack.
 */
public enum InsStackCryX509StackFallbackMode implements PbIdEnum
{
	BLANK("INS_STACK_CRY_X509_STACK_FALLBACK_MODE_BLANK", 0),
	DTLS_SRTP("INS_STACK_CRY_X509_STACK_FALLBACK_MODE_DTLS_SRTP", 1),
	;

	InsStackCryX509StackFallbackMode(final String name, final long id)
	{
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {return name;}
	private final String name;

	public long id() {return id;}
	private final long id;

	public static PbOptional<InsStackCryX509StackFallbackMode> fromString(String value)
	{
		return PbIdEnums.fromString(value, InsStackCryX509StackFallbackMode.values());
	}
	public static PbOptional<InsStackCryX509StackFallbackMode> fromString(PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, InsStackCryX509StackFallbackMode.values());
	}
}
