package de.galberex.pb;

/**
 * A set of utility methods for {@code PbIdEnum} handling.
 */
public class PbIdEnums {

	/**
	 * Returns the enum constant of the specified enum values set with the
	 * specified {@code id}.
	 *
	 * @param id     the requested identifier
	 * @param values the values of the enum type to be searched
	 * @return if the search was not successful the result will be empty
	 * @param <E>    the enum type
	 */
	public static <E extends Enum<E> & PbIdEnum> PbOptional<E> fromId(final long id, final E[] values) {
		// The scan is linear and returns the first constant whose id matches, so when two
		// constants share an id the earlier one in values wins.
		PbArguments.checkNotNull(values, "values");
		for(E enumValue : values) {
			if (enumValue.id() == id) {
				return PbOptional.of(enumValue);
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Returns the enum constant of the specified enum values set with the
	 * specified {@code id}.
	 *
	 * @param id     the requested identifier
	 * @param values the values of the enum type to be searched
	 * @return return the requested enum constant
	 * @param <E>    the enum type
	 * @throws AssertionError if the search was not successful
	 */
	public static <E extends Enum<E> & PbIdEnum> E fromIdOrThrow(final long id, final E[] values) {
		PbArguments.checkNotNull(values, "values");
		for(E enumValue : values) {
			if (enumValue.id() == id) {
				return enumValue;
			}
		}
		// An unknown id is treated as a programming error, hence AssertionError rather than an
		// exception callers are expected to catch.
		throw new AssertionError(PbStrings.format("Unknown ID. ID: %d", id));
	}

	/**
	 * Returns the enum constant of the specified string value, if the class has
	 * such a constant. If the given string does not represent an enum it is
	 * tested if the given string represents an valid id.
	 * 
	 * @param string the name of the constant
	 * @param values the values of the enum type to be searched
	 * @return if the search was not successful the result will be empty
	 * @param <E>    the enum type
	 */
	public static <E extends Enum<E> & PbIdEnum> PbOptional<E> fromString(final String string, final E[] values) {
		// Lookup by constant name is tried first, so a constant named like another constant's id
		// is found by name before any id match.
		final PbOptional<E> result = PbEnums.fromString(string, values);
		if (! result.isPresent()) {
			final PbOptional<PbLongs.ParseResult> parseResult = PbLongs.parse(string);
			if (parseResult.isPresent()) {
				// The whole string must be consumed by the number parser. For example "12abc" is
				// rejected even if 12 is a valid id, because only 2 of its 5 chars are read.
				if (parseResult.get().getCharsRead() == string.length()) {
					for(E cur : values) {
						// This check always holds given the bound on E; the cast only restates
						// PbIdEnum.
						if (cur instanceof PbIdEnum) {
							if (((PbIdEnum)cur).id() == parseResult.get().longValue()) {
								return PbOptional.of(cur);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the enum constant of the specified string value, if the class has
	 * such a constant. If the given string does not represent an enum it is
	 * tested if the given string represents an valid id.
	 * 
	 * @param value the name of the constant
	 * @param values the values of the enum type to be searched
	 * @return if the search was not successful the result will be empty
	 * @param <E>    the enum type
	 */
	public static <E extends Enum<E> & PbIdEnum> PbOptional<E> fromString(final PbOptional<String> value, final E[] values) {
		PbArguments.checkNotNull(value, "value");
		if (! value.isPresent()) {
			return PbOptional.empty();
		} else {
			return fromString(value.get(), values);
		}
	}
	
	/**
	 * Returns the enum constant of the specified string value, if the class has
	 * such a constant. If the given string does not represent an enum it is
	 * tested if the given string represents an valid id.
	 * 
	 * @param value the name of the constant
	 * @param values the values of the enum type to be searched
	 * @return if the search was not successful the result will be null
	 * @param <E>    the enum type
	 * @deprecated Inconsistent with
	 *             {@code PbEnums.valueOf(Class<T>, String)}, d.h. return
	 *             {@code null} instead of throwing an exception if the {@code value}
	 *             is not valid.
	 */
	@Deprecated
	public static <E extends Enum<E> & PbIdEnum> E parse(final String value, final E[] values) {
		// A null value yields null here, while the non-deprecated overloads return an empty
		// PbOptional.
		if (value == null) {
			return null;
		}
		return fromString(value, values).orElse(null);
	}

}
