package de.galberex.base;

/**
 * A class with util methods related to {@link IdEnum enums with ID}s.
 */
public class IdEnums {

	/**
	 * Provides access to the enum constants related to the given ID.
	 *
	 * @param id
	 *            The ID.
	 * @param values
	 *            The enum instances, e.g. the return value of MyEnum.values().
	 * @return The corresponding enum instance, if available.
	 */
	public static <E extends Enum<E> & IdEnum> Optional<E> fromId(long id, E[] values) {
		Arguments.checkNotNull(values, "values");

		for (E enumValue : values) {
			// Returns the first constant with an exactly equal ID. The ID is not treated as a bit
			// mask here.
			if (enumValue.id() == id) {
				return Optional.of(enumValue);
			}
		}
		return Optional.empty();
	}

	/**
	 * Provides access to the enum constants related to the given ID. If the ID is unknown, an AssertionError is thrown.
	 *
	 * @see #fromId(long, Enum[])
	 */
	public static <E extends Enum<E> & IdEnum> E fromIdOrThrow(long id, E[] values) {
		Arguments.checkNotNull(values, "values");

		for (E enumValue : values) {
			if (enumValue.id() == id) {
				return enumValue;
			}
		}
		// An unknown ID is treated as a programming error, so it is reported as an AssertionError
		// rather than an exception.
		throw new AssertionError(Strings.format("Unknown ID. ID: %d", id));
	}

	/**
	 * Parses the given string as enum and returns the corresponding enum constant. The string parameter value can
	 * either be:
	 * <ul>
	 * <li>The {@link Enum#name() name} of the enum constant or</li>
	 * <li>The {@link IdEnum#id() id} of the enum constant.</li>
	 * </ul>
	 *
	 * @param value
	 *            The name or ID of the enum constant.
	 * @param values
	 *            The enum constants of the given enum type, e.g. the return value of MyEnum.values().
	 * @return The parsed enum constant of the given enum type.
	 */
	public static <E extends Enum<E> & IdEnum>
			Optional<E> fromString(String value, E[] values) {

		// Names take precedence over IDs, so a constant named like another constant's numeric ID
		// wins.
		Optional<E> result = Enums.fromString(value, values);

		if (!result.isPresent()) {
			// parse as integer
			Optional<Longs.ParseResult> parseResult = Longs.parse(value);
			// The whole string must be consumed, so "12abc" is not taken as ID 12.
			if (parseResult.isPresent()
					&& parseResult.get().getCharsRead() == value.length()) {
				for (E enumValue : values) {
					if (enumValue instanceof IdEnum
							&& ((IdEnum) enumValue).id() == parseResult.get().longValue()) {

						return Optional.of(enumValue);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Parses the given optional string as enum and returns the corresponding enum constant. The string parameter value
	 * can either be:
	 * <ul>
	 * <li>The {@link Enum#name() name} of the enum constant or</li>
	 * <li>The {@link IdEnum#id() id} of the enum constant.</li>
	 * </ul>
	 *
	 * @param value
	 *            The name or ID of the enum constant.
	 * @param values
	 *            The enum constants of the given enum type, e.g. the return value of MyEnum.values().
	 * @return The parsed enum constant of the given enum type.
	 */
	public static <E extends Enum<E> & IdEnum>
			Optional<E> fromString(Optional<String> value, E[] values) {

		Arguments.checkNotNull(value, "value");

		if (!value.isPresent()) {
			return Optional.empty();
		}
		return fromString(value.get(), values);
	}

	@Deprecated
	public static <E extends Enum<E> & IdEnum>
			E parse(String value, E[] values) {

		if (value == null) {
			return null;
		}
		// Null in and null out are kept for old callers. Unknown strings also give null.
		return fromString(value, values).orElse(null);
	}
}
