package de.galberex.pb.json2;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

/**
 * JSON flags.
 */
public enum PbJsonFlag implements PbIdEnum {
	/**
	 * Decode flag: Normalize the JSON.
	 */
	DECODE_NORMALIZE("PB_JSON_FLAG_DECODE_NORMALIZE", 0),

	/**
	 * Decode flag: Accept whitespace outside of ASCII range.
	 */
	DECODE_ACCEPT_ANY_WHITESPACE("PB_JSON_FLAG_DECODE_ACCEPT_ANY_WHITESPACE", 1),

	/**
	 * Decode flag: Accept hex digit outside of ASCII range.
	 */
	DECODE_ACCEPT_ANY_HEXDIG("PB_JSON_FLAG_DECODE_ACCEPT_ANY_HEXDIG", 2),

	/**
	 * Encode flag: Encode JSON in a single line.
	 */
	ENCODE_SINGLE_LINE("PB_JSON_FLAG_ENCODE_SINGLE_LINE", 3),

	/**
	 * Encode flag: Encode JSON in a packed form; only kept together with
	 * {@link #ENCODE_SINGLE_LINE}.
	 */
	ENCODE_PACKED("PB_JSON_FLAG_ENCODE_PACKED", 4);

	/**
	 * Normalizes JSON flags.
	 *
	 * @param values
	 *            The values, not {@code null}.
	 * @return An immutable set, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code values} is {@code null}.
	 */
	public static ImmutableSet<PbJsonFlag> normalize(Iterable<PbJsonFlag> values) {
		PbArguments.checkNotNull(values, "values");

		// Works on a copy, so the caller's iterable is never modified.
		EnumSet<PbJsonFlag> newValues = PbEnumSets.copyOf(values, PbJsonFlag.class);

		// PACKED is only meaningful with SINGLE_LINE; without it, PACKED is dropped. Example:
		// {PACKED} becomes {}, {SINGLE_LINE, PACKED} stays unchanged.
		if (!newValues.contains(ENCODE_SINGLE_LINE)) {
			newValues.remove(ENCODE_PACKED);
		}

		// When nothing was removed the original values are used, so the result equals the input
		// set.
		return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
	}

	/**
	 * Converts the string returned by {@link #toString()} to the corresponding
	 * enumeration value.
	 *
	 * @param name
	 *            The name.
	 * @return The enumeration value, or empty if it could not be found.
	 */
	public static PbOptional<PbJsonFlag> fromString(String name) {
		return PbIdEnums.fromString(name, values());
	}

	/**
	 * Converts the string returned by {@link #toString()} to the corresponding
	 * enumeration value.
	 *
	 * @param name
	 *            The optional name.
	 * @return The enumeration value.
	 */
	public static PbOptional<PbJsonFlag> fromString(PbOptional<String> name) {
		return PbIdEnums.fromString(name, values());
	}

	private final String name;
	private final long id;

	private PbJsonFlag(String name, int bit) {
		this.name = name;
		// Each flag owns one bit derived from its position, so flags combine into a single id
		// mask.
		this.id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}
}
