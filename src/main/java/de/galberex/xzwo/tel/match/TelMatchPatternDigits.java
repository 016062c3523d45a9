/*
 * Lists the twelve telephone keypad symbols: the digits 0 to 9 plus '*' and '#'. Each has a text
 * name, a distinct single-bit id from 1 to 2048, and the character it stands for. Text lookup is
 * handed to PbIdEnums, and normalize only turns a collection into an immutable set.
 */
package de.galberex.xzwo.tel.match;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelMatchPatternDigits implements PbIdEnum {

	ZERO("TEL_MATCH_PATTERN_DIGIT_ZERO", 1, '0'),

	ONE("TEL_MATCH_PATTERN_DIGIT_ONE", 2, '1'),

	TWO("TEL_MATCH_PATTERN_DIGIT_TWO", 4, '2'),

	THREE("TEL_MATCH_PATTERN_DIGIT_THREE", 8, '3'),

	FOUR("TEL_MATCH_PATTERN_DIGIT_FOUR", 16, '4'),

	FIVE("TEL_MATCH_PATTERN_DIGIT_FIVE", 32, '5'),

	SIX("TEL_MATCH_PATTERN_DIGIT_SIX", 64, '6'),

	SEVEN("TEL_MATCH_PATTERN_DIGIT_SEVEN", 128, '7'),

	EIGHT("TEL_MATCH_PATTERN_DIGIT_EIGHT", 256, '8'),

	NINE("TEL_MATCH_PATTERN_DIGIT_NINE", 512, '9'),

	ASTERISK("TEL_MATCH_PATTERN_DIGIT_ASTERISK", 1024, '*'),

	NUMBER_SIGN("TEL_MATCH_PATTERN_DIGIT_NUMBER_SIGN", 2048, '#');

	private final String name;

	private final long id;

	private final char digit;

	private TelMatchPatternDigits(String name, long id, char digit) {
		this.name = name;
		this.id = id;
		this.digit = digit;
	}

	/**
	 * Returns the keypad character, for example '*' for ASTERISK, whereas toString returns the
	 * stored name.
	 */
	public char asChar() {
		return digit;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<TelMatchPatternDigits> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<TelMatchPatternDigits> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Unlike TelMatchFlag.normalize, no symbol excludes another. Duplicates collapse and iteration
	 * follows declaration order, so {NINE, ZERO, NINE} becomes {ZERO, NINE}.
	 */
	public static ImmutableSet<TelMatchPatternDigits> normalize(Iterable<TelMatchPatternDigits> values) {
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}

}
