package de.galberex.anfe.config.telephony;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * Selects whether a node reuses a reference or is created anew; each constant's text equals its
 * own name.
 */
public enum DeutschlandLanNodeSelection {
	USE_REFERENCE("USE_REFERENCE"),
	CREATE_NEW("CREATE_NEW");

	private final String name;

	private DeutschlandLanNodeSelection(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static Optional<DeutschlandLanNodeSelection> fromString(final String value) {
		Arguments.checkNotNull(value, "value");
		for (final DeutschlandLanNodeSelection enumValue : values()) {
			// Matching ignores case, so "create_new" and "CREATE_NEW" both resolve; unknown text
			// gives an empty result, not an exception.
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return Optional.of(enumValue);
			}
		}
		return Optional.empty();
	}

	/**
	 * An absent input gives an empty result instead of failing; only a null Optional itself is
	 * rejected.
	 */
	public static Optional<DeutschlandLanNodeSelection> fromString(final Optional<String> value) {
		Arguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return fromString(value.get());
		} else {
			return Optional.empty();
		}
	}

}
