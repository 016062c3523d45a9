/*
 * Defines the three outcomes of a user database query, each pairing a prefixed text name with a
 * numeric id. toString returns the prefixed name, so NOT_FOUND prints as
 * "USRDB_RESULT_CODE_NOT_FOUND". Parsing text back to a code goes through PbIdEnums.
 */
package de.galberex.xzwo.usrdb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Result of a query to a user database.
 */
public enum UsrdbResultCode implements PbIdEnum {
	NO_ERROR("USRDB_RESULT_CODE_NO_ERROR", 0),
	NOT_FOUND("USRDB_RESULT_CODE_NOT_FOUND", 1),
	DATABASE_ERROR("USRDB_RESULT_CODE_DATABASE_ERROR", 2);

	private final String name;
	private final long id;

	private UsrdbResultCode(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	/**
	 * Both overloads delegate to PbIdEnums with every declared constant as a candidate.
	 */
	public static PbOptional<UsrdbResultCode> fromString(final String txt) {
		return PbIdEnums.fromString(txt, values());
	}

	public static PbOptional<UsrdbResultCode> fromString(PbOptional<String> text) {
		return PbIdEnums.fromString(text, values());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order.
	 */
	public static ImmutableSet<UsrdbResultCode> normalize(final Iterable<UsrdbResultCode> values) {
		PbArguments.checkNotNull(values, "values");

		// For example, [DATABASE_ERROR, NO_ERROR, DATABASE_ERROR] gives {NO_ERROR,
		// DATABASE_ERROR}.
		return Sets.immutableEnumSet(values);
	}
}
