package de.galberex.xzwo.ins.stack;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * INS Stack OpenSSL Security Levels.
 */
public enum InsStackOpensslSecurityLevel
implements
PbIdEnum {
	/** System default. */
	SYSTEM(
		"INS_STACK_OPENSSL_SECURITY_LEVEL_SYSTEM",
		0,
		-1),
	/** OpenSSL security level 0. */
	_0(
		"INS_STACK_OPENSSL_SECURITY_LEVEL_0",
		1,
		0),
	/** OpenSSL security level 1 (80 bit). */
	_80(
		"INS_STACK_OPENSSL_SECURITY_LEVEL_80",
		2,
		1),
	/** OpenSSL security level 2 (112 bit). */
	_112(
		"INS_STACK_OPENSSL_SECURITY_LEVEL_112",
		3,
		2),
	/** OpenSSL security level 3 (128 bit). */
	_128(
		"INS_STACK_OPENSSL_SECURITY_LEVEL_128",
		4,
		3),
	/** OpenSSL security level 4 (192 bit). */
	_192(
		"INS_STACK_OPENSSL_SECURITY_LEVEL_192",
		5,
		4),
	/** OpenSSL security level 5 (256 bit). */
	_256(
		"INS_STACK_OPENSSL_SECURITY_LEVEL_256",
		6,
		5);




	/**
	 * Parse {@link InsStackOpensslSecurityLevel}s from the provided String.
	 *
	 * @param value String to parse
	 * @return Parsed {@link InsStackOpensslSecurityLevel}s
	 */
	public static PbOptional<InsStackOpensslSecurityLevel> fromString(String value) {
		// Parsing uses the name strings above, not the constant identifiers, so renaming a name
		// string breaks stored configurations.
		return PbIdEnums.fromString(value, InsStackOpensslSecurityLevel.values());
	}

	/**
	 * Parse {@link InsStackOpensslSecurityLevel}s from the provided String Optional.
	 *
	 * @param value String Optional to parse
	 * @return Parsed {@link InsStackOpensslSecurityLevel}s
	 */
	public static PbOptional<InsStackOpensslSecurityLevel> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, InsStackOpensslSecurityLevel.values());
	}




	private final String name;
	private final long id;
	private final int intValue;

	/**
	 * The id is given explicitly here rather than derived from a bit, so ids and int values must
	 * stay unique and in step when constants are added.
	 */
	InsStackOpensslSecurityLevel(
		String name,
		long id,
		int intValue
	) {
		this.name = name;
		this.id = id;
		this.intValue = intValue;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	/**
	 * Convert the InsStackOpensslSecurityLevel to int.
	 *
	 * @return InsStackOpensslSecurityLevel in int
	 */
	public int toInt() {
		// Returns the numeric level, with SYSTEM mapping to -1 so callers can tell "use the system
		// setting" apart from level 0.
		return intValue;
	}
}
