/*
 * Lists two ways to select a SIP transport and parses them from text without regard to case.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxSipTransportSelection {
	USE_REFERENCE("USE_REFERENCE"),
	CREATE_NEW("CREATE_NEW");

	private final String name;

	private AnfeIpcxSipTransportSelection(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Matches the name ignoring case, so "create_new" gives CREATE_NEW; unknown text gives an
	 * empty result instead of an exception.
	 */
	public static PbOptional<AnfeIpcxSipTransportSelection> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		for (AnfeIpcxSipTransportSelection elem : AnfeIpcxSipTransportSelection.values()) {
			if (elem.toString().equalsIgnoreCase(value)) return PbOptional.of(elem);
		}

		return PbOptional.empty();
	}

	/**
	 * An empty input gives an empty result without parsing.
	 */
	public static PbOptional<AnfeIpcxSipTransportSelection> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		if (value.isPresent()) return fromString(value.get());
		return PbOptional.empty();
	}
}
