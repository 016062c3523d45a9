/*
 * Enumerates line-terminator kinds, each with a canonical name returned by toString and a numeric
 * id. The ids 1 to 128 are distinct powers of two, so they can be OR-ed into a bitmask and tested
 * bit by bit.
 */
package de.galberex.rfc.rfc;

import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;

import java.util.Set;

/*
 * Line terminator flags.
 */
public enum IoNlfFlag implements PbIdEnum {
	
	LF("IO_NLF_FLAG_LF", 1),
	CR("IO_NLF_FLAG_CR", 2),
	CRLF("IO_NLF_FLAG_CRLF", 4),
	
	NEL("IO_NLF_FLAG_NEL", 8),
	VT("IO_NLF_FLAG_VT", 16),
	FF("IO_NLF_FLAG_FF", 32),
	LS("IO_NLF_FLAG_LS", 64),
	PS("IO_NLF_FLAG_PS", 128);
	
	private final String name;
	private final long id;

	private IoNlfFlag(String name, long id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Get canonical name of IO_NLF_FLAG.
	 */
	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static IoNlfFlag fromString(String value) {
		return PbIdEnums.parse(value, values());
	}

	/**
	 * Returns an immutable Guava enum set built from the given flags.
	 */
	public static Set<IoNlfFlag> normalize(Set<IoNlfFlag> values) {
		return Sets.immutableEnumSet(values);
	}
}
