/*
 * Trace levels, each holding a name string that toString and getName return; both fromString
 * overloads pass the text and all constants to Enums.fromString.
 */
package de.galberex.anynodemon.config;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TraceLevel {
	NONE("NONE"),
	ERROR("ERROR"),
	WARNING("WARNING"),
	DEBUG("DEBUG"),
	DEBUG_HIGH("DEBUG_HIGH");

	/**
	 * For every constant this equals its Java name, so toString matches name().
	 */
	private final String name;

	private TraceLevel(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public static PbOptional<TraceLevel> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<TraceLevel> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
