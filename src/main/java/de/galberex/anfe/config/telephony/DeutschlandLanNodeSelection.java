/*
 * Two node selection choices, each with its own string form, plus parsing that ignores case and
 * returns an empty PbOptional for unknown or absent text.
 */
package de.galberex.anfe.config.telephony;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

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

	public static PbOptional<DeutschlandLanNodeSelection> fromString(final String value) {
		PbArguments.checkNotNull(value, "value");
		for (final DeutschlandLanNodeSelection enumValue : values()) {
			// Matching ignores case, so "create_new" parses to CREATE_NEW. Text that matches no
			// constant gives an empty result instead of an exception.
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}
		return PbOptional.empty();
	}

	public static PbOptional<DeutschlandLanNodeSelection> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return fromString(value.get());
		} else {
			return PbOptional.empty();
		}
	}

}
