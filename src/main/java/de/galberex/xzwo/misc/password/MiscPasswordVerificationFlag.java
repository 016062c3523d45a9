/*
 * Lists the kinds of failure a password check can report, each with a prefixed string name and a
 * long id that is a single bit, so several flags can be packed into one bit mask. Both fromString
 * overloads hand all constants to PbIdEnums to find a match. normalize turns any iterable of flags
 * into an immutable enum set.
 */
package de.galberex.xzwo.misc.password;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MiscPasswordVerificationFlag implements PbIdEnum {
	
	/**
	 * Ids run from bit 0 to bit 10 and no two share a bit. OR-ing ids therefore gives a mask from
	 * which each flag can be read back: TOO_SHORT | TOO_FEW_DIGITS = 1 | 4 = 5.
	 */
	TOO_SHORT("MISC_PASSWORD_VERIFICATION_FLAG_TOO_SHORT", 1L << 0),
	TOO_LONG("MISC_PASSWORD_VERIFICATION_FLAG_TOO_LONG", 1L << 1),
	TOO_FEW_DIGITS("MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_DIGITS", 1L << 2),
	TOO_FEW_CHARACTERS("MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_CHARACTERS", 1L << 3),
	TOO_FEW_LOWER_CASE_CHARACTERS("MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_LOWER_CASE_CHARACTERS", 1L << 4),
	TOO_FEW_UPPER_CASE_CHARACTERS("MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_UPPER_CASE_CHARACTERS", 1L << 5),
	TOO_FEW_SPECIAL_CHARACTERS("MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_SPECIAL_CHARACTERS", 1L << 6),
	TOO_FEW_CONSTRAINT_AREAS("MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_CONSTRAINT_AREAS", 1L << 7),
	PATTERNS("MISC_PASSWORD_VERIFICATION_FLAG_PATTERNS", 1L << 8),
	BLACKLIST("MISC_PASSWORD_VERIFICATION_FLAG_BLACKLIST", 1L << 9),
	INVALID_CHARACTER("MISC_PASSWORD_VERIFICATION_FLAG_INVALID_CHARACTER", 1L << 10);
	
	private final String name;
	private final long id;
	
	private MiscPasswordVerificationFlag(String name, long id) {
		this.name = name;
		this.id = id;
	}
	
	@Override
	public String toString() {
		// Returns the prefixed name, not the constant name. For example, TOO_SHORT prints as
		// "MISC_PASSWORD_VERIFICATION_FLAG_TOO_SHORT".
		return name;
	}
	
	@Override
	public long id() {
		return id;
	}
	
	public static PbOptional<MiscPasswordVerificationFlag> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<MiscPasswordVerificationFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static ImmutableSet<MiscPasswordVerificationFlag> normalize(Iterable<MiscPasswordVerificationFlag> values) {
		checkNotNull(values, "values");
		// Duplicate flags collapse into one entry, and the set iterates in declaration order
		// whatever the input order.
		return Sets.immutableEnumSet(values);
	}
	
}
