package de.galberex.base;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A class with util methods related to sets of enums, instantiations of the interface {@link IdEnum}.
 */
public final class IdEnumSets {

	/**
	 * Bit values from 0 to 63 give a single-bit mask, e.g. bit 3 gives 8. Java masks the shift
	 * count to six bits, so bit 64 gives 1 again and bit 63 gives Long.MIN_VALUE.
	 */
	public static long id(int bit) {
		return 1L << bit;
	}

	/**
	 * Parses the given string and returns the corresponding enum constants of the given enum type. The string consists
	 * of one or many enum names or IDs, delimited by the char '|'.
	 *
	 * @param valueSet
	 *            The string containing the enum names and IDs delimited by the char '|'.
	 * @param values
	 *            The array of enum constants of the given enum type, for examples, the return value of
	 *            MyEnum.values().
	 * @param clazz
	 *            The enum type.
	 * @return the parsed enum constants and the not parsed unknown values.
	 */
	public static <E extends Enum<E> & IdEnum>
			ParseResult<E> parseAll(String valueSet, E[] values, Class<E> clazz) {

		Arguments.checkNotNull(valueSet, "valueSet");

		// An empty string splits into one empty element, which ends up in the unknown values after
		// trimming. Trailing empty segments are dropped by String.split.
		String[] splittedValues = valueSet.split("\\|");
		return parseAll(Arrays.asList(splittedValues), values, clazz);
	}

	/**
	 * Parses the given string and returns the corresponding enum constants of the given enum type. The string consists
	 * of one or many enum names or IDs, delimited by the char '|'.
	 *
	 * @param valueSet
	 *            The optional string containing the enum names and IDs delimited by the char '|'.
	 * @param values
	 *            The array of enum constants of the given enum type, for examples, the return value of
	 *            MyEnum.values().
	 * @param clazz
	 *            The enum type.
	 *
	 * @return the parsed enum constants and the not parsed unknown values.
	 *
	 * @see #parseAll(String, Enum[], Class)
	 */
	public static <E extends Enum<E> & IdEnum>
			ParseResult<E> parseAll(Optional<String> valueSet, E[] values, Class<E> clazz) {

		Arguments.checkNotNull(valueSet, "valueSet");

		if (valueSet.isPresent()) {
			return parseAll(valueSet.get(), values, clazz);
		}
		// An absent value parses like an empty collection: no constants and no unknown values.
		return parseAll(ImmutableSet.of(), values, clazz);
	}

	/**
	 * Parses all strings in the given collection and returns the corresponding enum constants.
	 *
	 * @param valueSet
	 *            the strings with the names or IDs of the enum constants to parse.
	 * @param values
	 *            The array of enum constants of the given enum type, for examples, the return value of
	 *            MyEnum.values().
	 * @param clazz
	 *            The enum type.
	 *
	 * @return the parsed enum constants and the not parsed unknown values.
	 */
	public static <E extends Enum<E> & IdEnum>
			ParseResult<E> parseAll(Collection<String> valueSet, E[] values, Class<E> clazz) {

		Arguments.checkNotNull(valueSet, "valueSet");
		Arguments.checkNotNull(values, "values");
		Arguments.checkNotNull(clazz, "clazz");

		EnumSet<E> enumValues = EnumSet.noneOf(clazz);

		TreeSet<String> unknownValues = new TreeSet<>();

		for (String value : valueSet) {
			// Whitespace around each token is ignored, so "A | B" parses like "A|B".
			value = value.trim();

			// A single name or single ID is tried first. Only if that fails is the token read as a
			// bit mask combining several IDs.
			Optional<E> enumValue = IdEnums.fromString(value, values);
			if (enumValue.isPresent()) { // string contains enum name or ID?
				enumValues.add(enumValue.get());
				continue;
			}

			// value maybe contains enum IDs as a number
			Optional<Longs.ParseResult> parseResult = Longs.parse(value, -1);

			if (parseResult.isPresent()) {
				// value is a number and all chars were read
				if (parseResult.get().getCharsRead() == value.length()) {
					// A combined number selects every constant whose ID shares a set bit, e.g. 5
					// selects the constants with IDs 1 and 4. A number that matches no constant
					// adds nothing and is not reported as unknown.
					long ids = parseResult.get().longValue();
					// iterate over all enum instances and check which constant
					// contains a ID that is set
					for (E v : values) {
						if ((ids & v.id()) != 0) {
							enumValues.add(v);
						}
					}
				}
				// A number followed by trailing characters is dropped here without being added to
				// the unknown values.
				continue;
			}

			// Unknown values are sorted and deduplicated because they go through a TreeSet.
			unknownValues.add(value);
		}

		// Both sets are immutable copies, so later changes to the working sets cannot leak out.
		return new ParseResult<>(Sets.immutableEnumSet(enumValues), ImmutableSet.copyOf(unknownValues));
	}

	/**
	 * Parses the given string like {@link #parseAll(String, Enum[], Class)}, but ignores the unknown values.
	 */
	public static <E extends Enum<E> & IdEnum>
			ImmutableSet<E> parseEnums(String valueSet, E[] values, Class<E> clazz) {

		return parseAll(valueSet, values, clazz).values();
	}

	/**
	 * Parses the given string like {@link #parseAll(Optional, Enum[], Class)}, but ignores the unknown values.
	 */
	public static <E extends Enum<E> & IdEnum>
			ImmutableSet<E> parseEnums(Optional<String> valueSet, E[] values, Class<E> clazz) {

		return parseAll(valueSet, values, clazz).values();
	}

	/**
	 * Parses the given bits (IDs) and returns the corresponding enum constants. If a given bit is set to&nbsp;1, which
	 * serves as ID for a enum constant, then this enum constant is in the returned set.
	 *
	 * @param flagSet
	 *            The IDs of the requested enum constants encoded as bits in a bit-set.
	 * @param enumValues
	 *            The array of enum constants of the given enum type, for examples, the return value of
	 *            MyEnum.values().
	 * @param enumClass
	 *            The enum type.
	 * @return the parsed enum constants.
	 */
	public static <E extends Enum<E> & IdEnum>
			ImmutableSet<E> parseBits(long flagSet, E[] enumValues, Class<E> enumClass) {

		EnumSet<E> result = EnumSet.noneOf(enumClass);

		for (E v : enumValues) {
			// Any overlapping bit selects the constant. A constant whose ID has several bits
			// matches if only one of them is set.
			if ((v.id() & flagSet) != 0L) {
				result.add(v);
			}
		}
		return Sets.immutableEnumSet(result);
	}

	@Deprecated
	public static <E extends Enum<E> & IdEnum>
			ParseResult<E> parseAllOfNullable(String valueSet, E[] values, Class<E> clazz) {

		return parseAll(Optional.ofNullable(valueSet), values, clazz);
	}

	@Deprecated
	public static <E extends Enum<E> & IdEnum>
			EnumSet<E> parseOfNullable(String valueSet, E[] values, Class<E> clazz) {

		// EnumSet.copyOf on a Collection throws for an empty, non-EnumSet input, so the result
		// starts from an empty set of the enum type.
		EnumSet<E> result = EnumSet.noneOf(clazz);
		result.addAll(parseEnumsOfNullable(valueSet, values, clazz));
		return result;
	}

	@Deprecated
	public static <E extends Enum<E> & IdEnum>
			Set<E> parseEnumsOfNullable(String valueSet, E[] values, Class<E> clazz) {

		return parseAllOfNullable(valueSet, values, clazz).values();
	}

	public static <E extends Enum<E> & IdEnum> long generateBits(Set<E> values) {
		Arguments.checkNotNull(values, "values");

		long result = 0;

		for (E value : values) {
			// Constants whose IDs share bits cannot be told apart after this OR, so parseBits may
			// return more constants than were given.
			result |= value.id();
		}
		return result;
	}

	public static <E extends Enum<E> & IdEnum> String generate(Set<E> values) {
		return EnumSets.generate(values);
	}

	public static <E extends Enum<E> & IdEnum> String generate(Set<E> values, Set<String> unknownValues) {
		return EnumSets.generate(values, unknownValues);
	}

	public static <E extends Enum<E> & IdEnum> String toString(Set<E> values) {
		return EnumSets.toString(values);
	}

	public static <E extends Enum<E> & IdEnum> String toString(Set<E> values, Set<String> unknownValues) {
		return EnumSets.toString(values, unknownValues);
	}

	private IdEnumSets() {}

	/**
	 * Holds only immutable sets, so a result can be shared freely.
	 */
	public static final class ParseResult<E extends Enum<E> & IdEnum> {

		private final ImmutableSet<E> values;
		private final ImmutableSet<String> unknownValues;

		private ParseResult(ImmutableSet<E> values, ImmutableSet<String> unknownValues) {
			Arguments.checkNotNull(values, "values");
			Arguments.checkNotNull(unknownValues, "unknownValues");

			this.values = values;
			this.unknownValues = unknownValues;
		}

		public ImmutableSet<E> values() {
			return values;
		}

		public ImmutableSet<String> unknownValues() {
			return unknownValues;
		}
	}
}
