package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatchFlag;

/**
 * Case handling options for rewrites, each mapped to a TelMatchFlag; the lowercase names are the
 * JSON strings.
 */
public enum RewriteCase implements PbIdEnum {
	LOWERCASE("lowercase", TelMatchFlag.LOWER_CASE, 0),
    UPPERCASE("uppercase", TelMatchFlag.UPPER_CASE, 1),
    CASE_FOLD("casefold", TelMatchFlag.CASE_FOLD, 2);

	private final String name;
	private final TelMatchFlag matchFlag;
	private final long id;

	private RewriteCase(final String name, final TelMatchFlag matchFlag, final long id) {
		this.name = name;
		this.matchFlag = matchFlag;
		this.id = id;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public TelMatchFlag getMatchFlag() {
		return this.matchFlag;
	}

	@Override
	public long id() {
		return this.id;
	}

	/**
	 * Creates a RewriteCase from the passed in <code>value</code>.
	 *
	 * @param value
	 *            - value
	 * @return either the {@link RewriteCase} that corresponds to
	 *         <code>value</code>, or {@link Optional#empty()}, if no enum
	 *         matches
	 */
	public static PbOptional<RewriteCase> fromString(final String value) {
	    return PbIdEnums.fromString(value, values());
	}

	/**
	 * Creates a RewriteCase from the passed in <code>value</code>.
	 *
	 * @param value
	 *            - optional value
	 * @return either the {@link RewriteCase} that corresponds to
	 *         <code>value</code>, or {@link Optional#empty()}, if value
	 *         is not present or no enum matches
	 */
	public static PbOptional<RewriteCase> fromString(final PbOptional<String> value) {
	    return PbIdEnums.fromString(value, values());
	}

	public static ImmutableSet<RewriteCase> normalize(final Iterable<RewriteCase> values) {
		PbArguments.checkNotNull(values, "values");
		// Removes duplicates and orders the result by declaration: LOWERCASE, UPPERCASE,
		// CASE_FOLD.
		return Sets.immutableEnumSet(values);
	}
}
