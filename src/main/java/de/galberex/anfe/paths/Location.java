package de.galberex.anfe.paths;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Web application locations.
 */
public enum Location {
	CONFIGURATION_MODE("CONFIGURATION_MODE"),
	MONITOR_MODE("MONITOR_MODE"),
	LOGIN_PAGE("LOGIN_PAGE");

	/**
	 * Matches the constant's own name, so fromString accepts the enum names ignoring case.
	 */
	private final String name;

	Location(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns the matching {@link Location} for given value.
	 *
	 * @param value
	 * 	Value to be compared to {@link #toString()}, ignoring case. Must not be {@code null}.
	 *
	 * @return {@link Location} that is matching given value. Or {@link Optional#empty()}, when
	 * there is no such {@link Location} with the given name.
	 */
	public static PbOptional<Location> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		// Linear scan over three values; the first case-insensitive match wins.
		for (Location enumValue : Location.values()) {
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Returns the matching {@link Location} for given value.
	 *
	 * @param value
	 * 	Value to be compared to {@link #toString()}, ignoring case. Must not be {@code null}.
	 *
	 * @return {@link Location} that is matching given value. Or {@link Optional#empty()}, when
	 * {@code value} is {@link Optional#empty() empty} or there is no such {@link Location} with the given
	 * name.
	 */
	public static PbOptional<Location> fromString(PbOptional<String> value) {
		// The Optional itself must not be null, but it may be empty.
		PbArguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return fromString(value.get());
		} else {
			return PbOptional.empty();
		}
	}

}
