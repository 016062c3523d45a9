/*
 * Maps the OpenSSL security level choices to constants, each holding the name returned by
 * toString, an id, and a separate numeric level exposed by toInt. fromString resolves a name
 * through PbIdEnums.
 */
package de.galberex.ins.stack;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * OpenSSL security levels.
 */
public enum InsStackOpensslSecurityLevel implements PbIdEnum
{
	SYSTEM("INS_STACK_OPENSSL_SECURITY_LEVEL_SYSTEM", 0, -1),
	_0("INS_STACK_OPENSSL_SECURITY_LEVEL_0", 1, 0),
	_80("INS_STACK_OPENSSL_SECURITY_LEVEL_80", 2, 1),
	_112("INS_STACK_OPENSSL_SECURITY_LEVEL_112", 3, 2),
	_128("INS_STACK_OPENSSL_SECURITY_LEVEL_128", 4, 3),
	_192("INS_STACK_OPENSSL_SECURITY_LEVEL_192", 5, 4),
	_256("INS_STACK_OPENSSL_SECURITY_LEVEL_256", 6, 5),
	;

	/**
	 * The id and the numeric level are independent: id runs from 0 to 6 while the level runs from
	 * -1 to 5, so _128 has id 4 but toInt returns 3. Code that needs the level should read toInt
	 * rather than id.
	 */
	InsStackOpensslSecurityLevel(final String name, final long id, final int intValue)
	{
		this.name = name;
		this.id = id;
		this.intValue = intValue;
	}

	@Override
	public String toString() {return name;}
	private final String name;

	public long id() {return id;}
	private final long id;

	// Numeric security level, -1 for SYSTEM
	public int toInt() {return intValue;}
	private final int intValue;

	public static PbOptional<InsStackOpensslSecurityLevel> fromString(String value)
	{
		return PbIdEnums.fromString(value, InsStackOpensslSecurityLevel.values());
	}
	public static PbOptional<InsStackOpensslSecurityLevel> fromString(PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, InsStackOpensslSecurityLevel.values());
	}
}
