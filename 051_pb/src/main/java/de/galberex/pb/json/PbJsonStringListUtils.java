package de.galberex.pb.json;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStringList;

/**
 * Static helpers for converting between PbStringList and JSON arrays; not instantiable.
 */
public final class PbJsonStringListUtils {
	/**
	 * <p>
	 * Converts a {@link PbStringList} into a {@link PbJsonArray}.
	 * </p>
	 *
	 * @param stringList
	 *            The string list to convert. Must not be {@code null}.
	 *
	 * @return A newly created instance that contains the converted data
	 */
	public static PbJsonArray toJson(final PbStringList stringList) {
		PbArguments.checkNotNull(stringList, "stringList");

		// The builder is sized from the list to avoid growing while adding.
		final PbJsonArray.Builder builder = PbJsonArray.Builder.newInstance(stringList.size());
		for (final String str : stringList) {
			builder.add(str);
		}

		return builder.build();
	}

	/**
	 * <p>
	 * Converts a {@link PbJsonArray} into a {@link PbStringList}.
	 * </p>
	 *
	 * @param jsonArray
	 *            The JSON array to convert. Must not be {@code null}.
	 *
	 * @return A newly created instance that contains the converted data
	 *
	 * @throws PbConversionException
	 *             If a value of the array cannot be converted
	 */
	public static PbStringList fromJson(final PbJsonArray jsonArray) throws PbConversionException {
		// Fails with the same conversion exception as builderFromJson if any element is not a
		// string.
		return builderFromJson(jsonArray).build();
	}

	/**
	 * <p>
	 * Converts a {@link PbJsonArray} into a {@link PbStringList}.
	 * </p>
	 *
	 * @param jsonArray
	 *            The JSON array to convert. Must not be {@code null}.
	 *
	 * @return A new {@link PbStringList} builder that contains the converted data
	 *
	 * @throws PbConversionException
	 *             If a value of the array cannot be converted
	 */
	public static PbStringList.Builder builderFromJson(final PbJsonArray jsonArray) throws PbConversionException {
		PbArguments.checkNotNull(jsonArray, "jsonArray");

		// Elements are converted in order, so list index i matches array index i.
		final PbStringList.Builder builder = PbStringList.Builder.newInstance(jsonArray.size());
		for (int i = 0; i < jsonArray.size(); i++) {
			// Any non-string element makes getString2 throw, aborting the whole conversion.
			builder.add(jsonArray.getString2(i));
		}

		return builder;
	}

	/** Dummy constructor to avoid instantiation */
	private PbJsonStringListUtils() {
		// Nothing to do
	}
}
